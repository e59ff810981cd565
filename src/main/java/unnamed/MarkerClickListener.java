/*
 * Opens a details dialog when a saved hotspot marker is tapped. The index at the end of the
 * marker's snippet picks the saved location. The activity supplies the saved list, the current
 * position and the title and colour formatting. Directions passes both positions to the activity's
 * showDirections in driving mode.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welnolio.easyconnect.database.pojo.PojoLocation;

import java.util.ArrayList;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * A hotspot marker: its snippet "pojolocation<i>" names entry i of the saved locations, whose
 * details show in a dialog; with a known current location, Directions draws the route to it.
 */
public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final GoogelMapActivity activity;

    public MarkerClickListener(GoogelMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        String snippet = marker.getSnippet();
        ArrayList saved = GoogelMapActivity.getSavedLocations(activity);
        // Returning false leaves any other marker to the map's default handling, which shows its
        // info window and moves the camera.
        if (snippet == null || !snippet.startsWith("pojolocation") || saved == null) {
            return false;
        }
        // For example, snippet "pojolocation3" gives index 3, the fourth saved location.
        int index = Integer.parseInt(snippet.substring("pojolocation".length()));
        if (index < 0 || index >= saved.size()) {
            return false;
        }
        final PojoLocation location = (PojoLocation) saved.get(index);
        // Read once when the dialog opens; the Directions button uses this captured position even
        // if the location changes while the dialog is up.
        final LatLng current = GoogelMapActivity.getCurrentLocation(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(Html.fromHtml(GoogelMapActivity.formatTitleFor(activity, location.getLocationName(), "#1a5276")))
                .setMessage(location.getCategory() + "\n" + location.getLocationDescription())
                .setNegativeButton(R.string.button_close, null);
        // Without a known position there is no start for a route, so only Close is offered.
        if (current != null) {
            builder.setPositiveButton(Html.fromHtml(GoogelMapActivity.formatColorFor(activity,
                    activity.getString(R.string.map_directions), "#1a5276")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.showDirections(current.latitude, current.longitude,
                            location.getLatitude(), location.getLongitude(), "driving");
                }
            });
        }
        builder.show();
        // True consumes the tap, so the map does not show an info window of its own.
        return true;
    }
}

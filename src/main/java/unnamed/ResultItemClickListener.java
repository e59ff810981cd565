/*
 * Opens the map on the location a user taps in a results list, taking it from the activity's
 * locations list by row position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.welnolio.easyconnect.database.pojo.PojoLocation;

import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * A row of the local search results: shows that location on the map.
 */
public class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final GoogelMapActivity activity;

    public ResultItemClickListener(GoogelMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes activity.locations directly, so the adapter's rows must keep
        // the order of that list.
        PojoLocation location = activity.locations.get(position);
        GoogelMapActivity.showLocationFor(activity, location.getLatitude(), location.getLongitude());
    }
}

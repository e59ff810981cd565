/*
 * Exercises GoogelMapActivity under Robolectric against a location table seeded with three hotspot
 * rows and a fixed current position. Each test opens the activity through open, which stores the
 * search mechanism before the activity is built. It then reads the map fragment's recorded
 * markers, camera updates and polylines to see what the screen did. Searches go through the input
 * field and button. The "Local" mechanism answers at once from the table, while "Google" goes to
 * StubServer over the network, so those tests poll with waitFor, which also runs the main looper's
 * queued work.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import zw.co.econet.wifizone.R;

/** The nearby-hotspots map: markers, search, geocoding, directions. */
@RunWith(RobolectricTestRunner.class)
public class GoogelMapActivityTest {
    /**
     * Kept in a field so the location-off test can switch providers off after setUp has switched
     * GPS on.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        // The server runs before any activity is built, since geocoding and directions requests go
        // to it.
        StubServer.start();
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, the activity skips the location-off dialog, which only the last test
        // expects to see.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first camera update targets this position, as the marker test checks.
        AppUtils.currentLatLng = new LatLng(-17.8300, 31.0500);
        AppDatabase db = AppDatabase.getInstance();
        db.open();
        // Clearing first makes the marker count exactly the three rows below, and their insert
        // order fixes each marker's index.
        db.deleteAll("location");
        db.insertLocation(1, "Eastgate Mall", -17.8310, 31.0553, 200, "Shopping Mall", "Robert Mugabe Road, Harare", "HRE", "", "");
        db.insertLocation(2, "Harare Airport", -17.9318, 31.0928, 500, "Airport", "Airport Road, Harare", "HRE", "", "");
        // The category "Flea Market" has no icon of its own, so this row's marker gets the
        // fallback drawable.
        db.insertLocation(3, "Gweru Market", -19.4500, 29.8167, 100, "Flea Market", "Main Street, Gweru", "GWE", "", "");
        db.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds, running queued main-looper work each round
        // so results posted back from background threads get handled.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check fails with a clear message instead of letting a later assert hit a
        // half-loaded screen.
        assertTrue("timed out", done.getAsBoolean());
    }

    private GoogelMapActivity open(String mechanism) {
        // Written before the activity is built, because the mechanism is read while it starts:
        // "Local" searches the table and "Google" asks the server.
        AppConfig.getInstance().getPreferences().putString("hotspot_search_Mechanisam", mechanism);
        return Robolectric.buildActivity(GoogelMapActivity.class).setup().get();
    }

    private static GoogleMap map(GoogelMapActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
    }

    private static CameraUpdate lastCamera(GoogelMapActivity a) {
        List<CameraUpdate> moves = map(a).getCameraUpdates();
        // Needs at least one recorded update, otherwise get(-1) throws.
        return moves.get(moves.size() - 1);
    }

    private static void search(GoogelMapActivity a, String text) {
        ((EditText) a.findViewById(R.id.map_search_input)).setText(text);
        // The text is set before the click because the button reads the field when pressed.
        a.findViewById(R.id.map_search_button).performClick();
    }

    private static boolean shown(GoogelMapActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void oneMarkerPerStoredRowWithItsCategoryIcon() {
        GoogelMapActivity a = open("Local");
        List<Marker> markers = map(a).getMarkers();
        assertEquals(3, markers.size());
        assertEquals(new LatLng(-17.8310, 31.0553), markers.get(0).getPosition());
        // The second marker, for row id 2, carries "pojolocation1", so the snippet follows the
        // zero-based list position rather than the row id.
        assertEquals("pojolocation1", markers.get(1).getSnippet());
        assertEquals(R.drawable.shopping_mall, markers.get(0).getIcon().resourceId);
        assertEquals(R.drawable.airport, markers.get(1).getIcon().resourceId);
        assertEquals(R.drawable.other, markers.get(2).getIcon().resourceId);
        // The first camera move centres on the current position, and the last one zooms to 17.
        assertEquals(AppUtils.currentLatLng, map(a).getCameraUpdates().get(0).target);
        assertEquals(17f, lastCamera(a).zoom, 0f);
    }

    @Test
    public void localSearchWithNoneOneAndSeveralHits() {
        GoogelMapActivity a = open("Local");
        // An empty query only shows a toast.
        search(a, "");
        assertEquals(a.getString(R.string.map_search_empty), ShadowToast.getTextOfLatestToast());

        search(a, "Bulawayo");
        // No row matches "Bulawayo", so the empty layout and a back button show; back is pressed
        // before the next search to return to the map.
        assertTrue(shown(a, R.id.map_empty_layout));
        assertTrue(shown(a, R.id.map_back_button));

        a.findViewById(R.id.map_back_button).performClick();
        search(a, "Airport");
        // One hit opens the details layout directly, with no list, and centres on that row at zoom
        // 16.
        assertTrue(shown(a, R.id.map_details_layout));
        assertEquals(new LatLng(-17.9318, 31.0928), lastCamera(a).target);
        assertEquals(16f, lastCamera(a).zoom, 0f);

        // Two hits: the airport by its name and address, and the mall only by its address, so
        // matching covers the address column; the Gweru row has neither.
        search(a, "Harare");
        ListView list = a.findViewById(R.id.map_results_list);
        assertTrue(shown(a, R.id.map_list_layout));
        assertEquals(2, list.getAdapter().getCount());
        // Measuring and laying out gives the list child views, which the shadow's item click uses.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is the airport, so the results keep the table's order.
        shadowOf(list).performItemClick(1);
        assertTrue(shown(a, R.id.map_details_layout));
        assertEquals(new LatLng(-17.9318, 31.0928), lastCamera(a).target);
    }

    @Test
    public void geocodedSearchListsTheAddressesOfTheStandIn() throws Exception {
        GoogelMapActivity a = open("Google");
        search(a, "Harare");
        ListView list = a.findViewById(R.id.map_results_list);
        // The adapter is set only once the reply has been handled, so its presence marks that the
        // geocoded results arrived.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Harare", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(2);
        // A geocoded pick zooms to 12, wider than the 16 used for a local hit.
        assertEquals(new LatLng(-17.9318, 31.0928), lastCamera(a).target);
        assertEquals(12f, lastCamera(a).zoom, 0f);

        // an address without a locality is listed by its address line
        a.onResponse("{\"results\":[{\"formatted_address\":\"Somewhere, Zimbabwe\",\"geometry\":{\"location\":{\"lat\":-18,\"lng\":30}}},"
                + "{\"address_components\":[{\"long_name\":\"Mutare\",\"types\":[\"locality\"]}],\"geometry\":{\"location\":{\"lat\":-19,\"lng\":32}}}]}", 9);
        // The row's view shows the address line, while getItem(1) returns the locality, so the
        // display text is chosen entry by entry.
        assertEquals("Somewhere, Zimbabwe", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Mutare", list.getAdapter().getItem(1));

        // Counting the moves first lets the wait end only on a move made by this search.
        int moves = map(a).getCameraUpdates().size();
        search(a, "Gweru");
        waitFor(() -> map(a).getCameraUpdates().size() > moves);
        // A single geocoded hit moves the camera straight to it, here to the Gweru market's stored
        // coordinates.
        assertEquals(new LatLng(-19.45, 29.8167), lastCamera(a).target);
    }

    @Test
    public void markerShowsItsHotspotAndItsDirectionsAreDrawn() throws Exception {
        GoogelMapActivity a = open("Local");
        Marker mall = map(a).getMarkers().get(0);
        // Returning true means the listener consumed the click, so the map adds no default
        // behaviour of its own.
        assertTrue(map(a).getOnMarkerClickListener().onMarkerClick(mall));
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eastgate Mall", shadowOf(details).getTitle().toString());
        assertTrue(shadowOf(details).getMessage().toString().contains("Robert Mugabe Road"));
        // The positive button asks for directions, and the route arrives asynchronously.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !map(a).getPolylines().isEmpty());
        Polyline route = map(a).getPolylines().get(0);
        // The route runs from the current position to the clicked marker.
        assertEquals(AppUtils.currentLatLng, route.getPoints().get(0));
        assertEquals(mall.getPosition(), route.getPoints().get(route.getPoints().size() - 1));
    }

    @Test
    public void locationOffAsksToOpenTheSettings() {
        // Both providers are turned off before the activity is built, since it checks them while
        // starting.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GoogelMapActivity a = open("Local");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.map_location_off), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are posted to the main looper, so the looper must run before the
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }
}

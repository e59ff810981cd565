package zw.co.econet.wifizone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.location.BackgroundLocationService;
import com.elitecorelib.core.EliteSession;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppDatabase;
import unnamed.DirectionsTask;
import unnamed.GeocoderHelper;
import unnamed.AppUtils;
import unnamed.AppConfig;
import unnamed.RegistrationCallback;
import unnamed.ServerRequestTask;
import unnamed.PreferenceStore;
import unnamed.JsonMapper;
import unnamed.OpenSettingsListener;
import unnamed.CloseListener;
import unnamed.MarkerClickListener;
import unnamed.LocationListAdapter;
import unnamed.ResultItemClickListener;
import unnamed.AddressItemClickListener;

/**
 * Map screen that draws stored locations as markers and searches by local database or geocoding.
 * Results come back through onResponse.
 */
@SuppressLint("NewApi") public class GoogelMapActivity extends FragmentActivity implements RegistrationCallback, View.OnClickListener, View.OnTouchListener {
    private static String geocodeUrl = "http://maps.googleapis.com/maps/api/geocode/json";
    public ArrayList<PojoLocation> locations;
    ArrayAdapter<PojoLocation> adapter2;
    private GoogleMap map;
    private LatLng currentLocation;
    private RelativeLayout detailsLayout;
    private RelativeLayout listLayout;
    private LinearLayout emptyLayout;
    private Button searchButton;
    private Button backButton;
    private EditText searchInput;
    private ImageView clearIcon;
    private ImageView myLocationButton;
    private ListView resultsList;
    private ProgressDialog progressDialog;
    private boolean showingDetails;
    private ArrayList<PojoLocation> savedLocations;
    private ImageView backIcon;
    private HashMap<String, Integer> categoryIcons;
    private PreferenceStore preferences;

    public GoogelMapActivity() {
        categoryIcons = new HashMap<>();
        preferences = AppConfig.getInstance().getPreferences();
    }

    private String formatTitle(String title, String color) {
        return "<font color=" + color + " size='30'><b>" + title + "</b></font>";
    }

    /**
     * These static accessors give the helper listener classes access to private members and
     * methods.
     */
    public static String formatTitleFor(GoogelMapActivity gmap, String title, String color) {
        return gmap.formatTitle(title, color);
    }

    public static ArrayList getSavedLocations(GoogelMapActivity gma) {
        return gma.savedLocations;
    }

    /**
     * Switches from the list to the details view and centers on the point at zoom 16, closer than
     * the zoom 12 used for geocoded addresses.
     */
    private void showLocation(double lat, double lng) {
        showingDetails = true;
        detailsLayout.setVisibility(0);
        listLayout.setVisibility(8);
        backButton.setVisibility(8);
        final LatLng latLng = new LatLng(lat, lng);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
    }

    /**
     * Same view switch as showLocation, but at zoom 12 for a geocoded address.
     */
    private void showAddress(Address address) {
        showingDetails = true;
        detailsLayout.setVisibility(0);
        listLayout.setVisibility(8);
        backButton.setVisibility(8);
        LatLng l = new LatLng(Double.valueOf(address.getLatitude()), Double.valueOf(address.getLongitude()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 12.0f));
    }

    public static void showLocationFor(GoogelMapActivity gma, double lat, double lng) {
        gma.showLocation(lat, lng);
    }

    public static void showAddressFor(GoogelMapActivity gma, Address location) {
        gma.showAddress(location);
    }

    public static LatLng getCurrentLocation(GoogelMapActivity gma) {
        return gma.currentLocation;
    }

    private String formatColor(String action, String color) {
        return "<font color=" + color + ">" + action + "</font>";
    }

    public static String formatColorFor(GoogelMapActivity g, String action, String color) {
        return g.formatColor(action, color);
    }

    private void bindViews() {
        backIcon = (ImageView) findViewById(2131624172);
        backIcon.setOnClickListener(this);
        resultsList = (ListView) findViewById(2131624179);
        detailsLayout = (RelativeLayout) findViewById(2131624168);
        listLayout = (RelativeLayout) findViewById(2131624178);
        emptyLayout = (LinearLayout) findViewById(2131624180);
        searchButton = (Button) findViewById(2131624175);
        searchButton.setOnClickListener(this);
        backButton = (Button) findViewById(2131624174);
        backButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(2131624176);
        clearIcon = (ImageView) findViewById(2131624177);
        clearIcon.setOnClickListener(this);
        myLocationButton = (ImageView) findViewById(2131624170);
        myLocationButton.setOnClickListener(this);
        categoryIcons.put("Airport", Integer.valueOf(2130837661));
        categoryIcons.put("Hospital", Integer.valueOf(2130837667));
        categoryIcons.put("Hotel", Integer.valueOf(2130837668));
        categoryIcons.put("Restaurant", Integer.valueOf(2130837675));
        categoryIcons.put("Shopping Mall", Integer.valueOf(2130837677));
        categoryIcons.put("Shopping Center", Integer.valueOf(2130837676));
        categoryIcons.put("Offices", Integer.valueOf(2130837671));
        categoryIcons.put("Sports Club", Integer.valueOf(2130837678));
        categoryIcons.put("College", Integer.valueOf(2130837665));
        categoryIcons.put("Residential Flats", Integer.valueOf(2130837674));
        categoryIcons.put("Econet Shop", Integer.valueOf(2130837666));
        categoryIcons.put("University", Integer.valueOf(2130837680));
        categoryIcons.put("City Center", Integer.valueOf(2130837664));
        categoryIcons.put("Stadium", Integer.valueOf(2130837679));
        categoryIcons.put("Mine", Integer.valueOf(2130837670));
        categoryIcons.put("Outdoor Recreational Place", Integer.valueOf(2130837673));
        categoryIcons.put("Boader Post", Integer.valueOf(2130837663));
        categoryIcons.put("Animal Conservatory", Integer.valueOf(2130837662));
        categoryIcons.put("LTE", Integer.valueOf(2130837669));
        // "Other" must stay registered: every unknown category looks it up, and without it
        // intValue() throws, which ends marker drawing at that entry.
        categoryIcons.put("Other", Integer.valueOf(2130837672));
    }

    public static GoogleMap getMap2(GoogelMapActivity gma) {
        return gma.map;
    }

    /**
     * currentLocation has to be set before onClick(myLocationButton), because that branch only
     * moves the camera when currentLocation is non-null.
     */
    private void initMap() {
        currentLocation = AppUtils.currentLatLng;
        onClick(myLocationButton);
        loadMarkers();
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        // Animates to zoom 17 over 2000 ms after the immediate camera moves above.
        map.animateCamera(CameraUpdateFactory.zoomTo(17.0f), 2000, null);
    }

    /**
     * The database is opened only around the read and closed before any marker is drawn.
     */
    private void loadMarkers() {
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        BitmapDescriptorFactory.fromResource(2130837725);
        try {
            AppDatabase.getInstance().open();
            savedLocations = AppDatabase.getInstance().getLocations();
            AppDatabase.getInstance().close();
            if (savedLocations != null && savedLocations.size() > 0) {
                int size = savedLocations.size();
                for (int x = 0; x < size; x++) {
                    try {
                        PojoLocation l = savedLocations.get(x);
                        if (l.getLocationName().compareTo("welnolio demo") == 0) {
                            EliteSession.eLog.debug("GoogelMapActivity", l.toString());
                        }
                        BitmapDescriptor icon;
                        // Categories must match the keys in categoryIcons exactly; any other
                        // category, or none, falls back to the "Other" icon.
                        if (categoryIcons.containsKey(l.getCategory())) {
                            icon = BitmapDescriptorFactory.fromResource(categoryIcons.get(l.getCategory()).intValue());
                        } else {
                            icon = BitmapDescriptorFactory.fromResource(categoryIcons.get("Other").intValue());
                        }
                        LatLng latLng = new LatLng(Double.valueOf(l.getLatitude()), Double.valueOf(l.getLongitude()));
                        // The snippet carries the list index, so a marker can be matched back to
                        // its entry in savedLocations; the third saved location gets
                        // "pojolocation2".
                        map.addMarker(new MarkerOptions().position(latLng).icon(icon).draggable(false).snippet("pojolocation" + x));
                    } catch (Exception exception) {
                        EliteSession.eLog.error("GoogelMapActivity", "drawMarker,Location parsing error from shared preferences.");
                        // stop adding markers after the first unreadable location
                        break;
                    }
                }
                // The service is only started when saved locations exist. Its stopped flag is
                // cleared before the start request.
                BackgroundLocationService.stopRequested = false;
                try {
                    ComponentName cmpName = new ComponentName(getPackageName(), BackgroundLocationService.class.getName());
                    if (startService(new Intent().setComponent(cmpName)) == null) {
                        EliteSession.eLog.debug("GoogelMapActivity", "Could not start service " + cmpName.toString());
                    }
                    // A fix where either coordinate is exactly 0.0 is treated as no location, and
                    // the camera is left where it is.
                    if (currentLocation != null && currentLocation.latitude != 0.0d && currentLocation.longitude != 0.0d) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f));
                    }
                } catch (Exception e2) {
                    EliteSession.eLog.error("GoogelMapActivity", "drawMarker,Google map error while showing current location");
                }
            } else {
                map.setMyLocationEnabled(true);
                EliteSession.eLog.debug("GoogelMapActivity", "Location list empty from database.");
            }
            // The built-in button is hidden in every path, since myLocationButton handles
            // recentering; the location layer itself stays enabled.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(true);
        } catch (Exception e) {
            EliteSession.eLog.error("GoogelMapActivity", "Error while getting location " + e.getMessage());
        }
    }

    public static void loadMarkersFor(GoogelMapActivity gma) {
        gma.loadMarkers();
    }

    /**
     * Flag 2 is HIDE_NOT_ALWAYS. Nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    /**
     * A null result also drops the adapter and hides the list; an empty result leaves the list as
     * it was. One hit opens the details view directly, and several fill the list.
     */
    public void searchLocal() {
        AppDatabase.getInstance().open();
        locations = new ArrayList<>();
        locations = AppDatabase.getInstance().searchLocations(searchInput.getText().toString());
        AppDatabase.getInstance().close();
        if (locations == null) {
            locations = new ArrayList<>();
            if (this.adapter2 != null) {
                this.adapter2 = null;
            }
            resultsList.setVisibility(8);
            detailsLayout.setVisibility(8);
            emptyLayout.setVisibility(0);
            backButton.setVisibility(0);
        } else if (locations.size() == 0) {
            detailsLayout.setVisibility(8);
            emptyLayout.setVisibility(0);
            backButton.setVisibility(0);
        } else if (locations.size() == 1) {
            hideKeyboard();
            showLocation(locations.get(0).getLatitude(), locations.get(0).getLongitude());
        } else {
            resultsList.setVisibility(0);
            hideKeyboard();
            detailsLayout.setVisibility(8);
            listLayout.setVisibility(0);
            backButton.setVisibility(0);
            this.adapter2 = new LocationListAdapter(this, this, 2130968658, this.locations);
            resultsList.setAdapter(this.adapter2);
            resultsList.setOnItemClickListener(new ResultItemClickListener(this));
        }
    }

    /**
     * The keys are the request parameters passed to DirectionsTask; mode is passed through
     * unchanged.
     */
    public void showDirections(double Start_Lat, double Start_Lng, double Destination_Lat, double Destination_Lng, String mode) {
        Map<String, String> directionsRequestParams = new HashMap<>();
        directionsRequestParams.put("user_current_lat", String.valueOf(Start_Lat));
        directionsRequestParams.put("user_current_long", String.valueOf(Start_Lng));
        directionsRequestParams.put("destination_lat", String.valueOf(Destination_Lat));
        directionsRequestParams.put("destination_long", String.valueOf(Destination_Lng));
        directionsRequestParams.put("directions_mode", mode);
        AppUtils.putDrawable("loader", 2130837707);
        new DirectionsTask(this.map, this).execute(new Map[]{directionsRequestParams});
    }

    /**
     * Code 9 parses geocoding results, 5 parses a location service reply. A reply that fails to
     * parse shows the empty view, as no result does; the progress dialog is dismissed after the
     * try in both branches.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        int i = 0;
        // 9: geocoding lookup, 5: location lookup from the service
        if (requestCode == 9) {
            try {
                ArrayList<Address> geocodeResult = new GeocoderHelper().parseAddresses(response);
                if (geocodeResult.size() == 0) {
                    detailsLayout.setVisibility(8);
                    emptyLayout.setVisibility(0);
                    backButton.setVisibility(0);
                } else if (geocodeResult.size() == 1) {
                    hideKeyboard();
                    showAddress(geocodeResult.get(0));
                } else {
                    hideKeyboard();
                    detailsLayout.setVisibility(8);
                    listLayout.setVisibility(0);
                    backButton.setVisibility(0);
                    // Each list position stays aligned with the same entry in geocodeResult, which
                    // is handed to the item click listener; an address with no locality shows its
                    // first address line.
                    String[] locations = new String[geocodeResult.size()];
                    for (Address address : geocodeResult) {
                        locations[i] = address.getLocality() != null ? address.getLocality() : String.valueOf(address.getAddressLine(0));
                        i++;
                    }
                    resultsList.setAdapter(new ArrayAdapter<>(this, 2130968658, locations));
                    resultsList.setOnItemClickListener(new AddressItemClickListener(this, geocodeResult));
                }
            } catch (Exception e) {
                detailsLayout.setVisibility(8);
                emptyLayout.setVisibility(0);
                backButton.setVisibility(0);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else if (requestCode == 5) {
            try {
                PojoServiceResponseLocation poloc = new JsonMapper().fromJson(response, PojoServiceResponseLocation.class);
                // A response code of -1 and empty response data both lead to the same empty view.
                // Otherwise only the first returned location is shown, at zoom 12.
                if (poloc.getResponseCode() == -1) {
                    detailsLayout.setVisibility(8);
                    emptyLayout.setVisibility(0);
                    backButton.setVisibility(0);
                    listLayout.setVisibility(8);
                } else if (poloc.getResponseData() == null || poloc.getResponseData().size() <= 0) {
                    detailsLayout.setVisibility(8);
                    emptyLayout.setVisibility(0);
                    backButton.setVisibility(0);
                    listLayout.setVisibility(8);
                } else {
                    PojoLocation pojoLocationResult = (PojoLocation) poloc.getResponseData().get(0);
                    LatLng l = new LatLng(Double.valueOf(pojoLocationResult.getLatitude()), Double.valueOf(pojoLocationResult.getLongitude()));
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 12.0f));
                    detailsLayout.setVisibility(0);
                    emptyLayout.setVisibility(8);
                    backButton.setVisibility(8);
                    listLayout.setVisibility(8);
                }
            } catch (Exception e2) {
                detailsLayout.setVisibility(8);
                emptyLayout.setVisibility(0);
                backButton.setVisibility(0);
                listLayout.setVisibility(8);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This check sits outside the else-if chain, so the checks below still run for the same
        // click after finish() is called.
        if (v.getId() == backIcon.getId()) {
            finish();
        }
        // This id is the one bound to clearIcon in bindViews; it only empties the input and
        // changes no layout.
        if (v.getId() == 2131624177) {
            searchInput.setText("");
        }
        // Resets to the details view and clears the input and any empty or list view.
        if (v.getId() == 2131624174) {
            searchInput.setText("");
            backButton.setVisibility(8);
            detailsLayout.setVisibility(0);
            emptyLayout.setVisibility(8);
            listLayout.setVisibility(8);
        } else if (v.getId() == 2131624175) {
            emptyLayout.setVisibility(8);
            if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                try {
                    // Only the exact value "Local" searches the database; any other value sends
                    // the query to the geocoding URL.
                    if (preferences.getString("hotspot_search_Mechanisam").equals("Local")) {
                        searchLocal();
                    }
                    else {
                        showingDetails = false;
                        String absolutePath = geocodeUrl;
                        // The input is trimmed before encoding, so "  main street " becomes
                        // "main+street".
                        String parameters = "?address=" + URLEncoder.encode(searchInput.getText().toString().trim()) + "&sensor=true";
                        AppUtils.showProgressDialog(this, this.progressDialog, getResources().getString(2131165446), getResources().getString(2131165432));
                        // Request code 9 sends the reply to the geocoding branch of onResponse.
                        new ServerRequestTask(this, 9).execute(new String[]{"", (absolutePath + parameters).trim()});
                    }
                } catch (Exception e3) {
                    EliteSession.eLog.error("GoogelMapActivity", e3.getMessage());
                }
            } else {
                // An empty input only shows a toast and sends no request.
                Toast.makeText(this, getResources().getString(2131165345), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == 2131624170 && map != null && currentLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
        }
    }

    /**
     * If neither provider is enabled, the dialog is shown and map is never obtained. It stays
     * null, so the my-location click does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968634);
        progressDialog = new ProgressDialog(this);
        bindViews();
        LocationManager lm = null;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            lm = (LocationManager) getSystemService("location");
            try {
                // An exception from the provider check counts as disabled.
                gps_enabled = lm.isProviderEnabled("gps");
            } catch (Exception e) {
            }
            try {
                network_enabled = lm.isProviderEnabled("network");
            } catch (Exception e2) {
            }
            if (!(gps_enabled || network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(2131165664));
                dialog.setPositiveButton(getString(2131165684), new OpenSettingsListener(this));
                dialog.setNegativeButton(getString(2131165298), new CloseListener(this));
                dialog.show();
                return;
            } else if (map == null) {
                // The map must be assigned before initMap, which dereferences it without a null
                // check.
                map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(2131624169)).getMap();
                initMap();
                return;
            } else {
                initMap();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Returning false leaves touch events unconsumed.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }
}

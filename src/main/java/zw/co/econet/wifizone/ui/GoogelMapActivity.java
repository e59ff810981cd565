/*
 * Shows a Google map with one marker per hotspot location read from a local database, and lets the
 * user search those locations either in that database or through the Google Geocoding web service,
 * chosen by a stored preference. onCreate binds the views and checks that a location provider is
 * on, then takes the map from its fragment and calls initMap, which centres on the last known
 * position and draws the markers. Search results switch between a details layout, a list layout
 * for several matches and an empty layout for none, with the back button leading back to details.
 * Remote replies arrive later in onResponse, told apart by request code. Static helpers taking the
 * activity let code outside the class reach its private fields and methods.
 */
package zw.co.econet.wifizone.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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

import zw.co.econet.wifizone.R;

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

@SuppressLint("NewApi") public class GoogelMapActivity extends FragmentActivity implements RegistrationCallback, View.OnClickListener, View.OnTouchListener {
    /**
     * Base geocoding endpoint; onClick appends the encoded address and sensor flag as a query
     * string.
     */
    private static String geocodeUrl = "http://maps.googleapis.com/maps/api/geocode/json";
    /**
     * Results of the last local search; the list adapter is built over this list when more than
     * one match is found.
     */
    public ArrayList<PojoLocation> locations;
    ArrayAdapter<PojoLocation> adapter;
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
    /**
     * Filled by loadMarkers from the database; each marker's snippet holds its index into this
     * list.
     */
    private ArrayList<PojoLocation> savedLocations;
    private ImageView backIcon;
    /**
     * Category name to drawable id, filled in bindViews; loadMarkers needs it filled first,
     * because the "Other" entry is the fallback icon for every unknown category.
     */
    private HashMap<String, Integer> categoryIcons;
    private PreferenceStore preferences;

    /**
     * Preferences come from the AppConfig singleton when the activity is constructed, before
     * onCreate runs.
     */
    public GoogelMapActivity() {
        categoryIcons = new HashMap<>();
        preferences = AppConfig.getInstance().getPreferences();
    }

    /**
     * Wraps the title in bold HTML with an unquoted colour, for example formatTitle("Hotel",
     * "#FF0000") gives <font color=#FF0000 size='30'><b>Hotel</b></font>.
     */
    private String formatTitle(String title, String color) {
        return "<font color=" + color + " size='30'><b>" + title + "</b></font>";
    }

    public static String formatTitleFor(GoogelMapActivity gmap, String title, String color) {
        return gmap.formatTitle(title, color);
    }

    public static ArrayList getSavedLocations(GoogelMapActivity gma) {
        return gma.savedLocations;
    }

    /**
     * Used for a single database match; zoom 16 is closer than the 12 used for geocoded addresses,
     * and the back button is hidden so the details view stands on its own.
     */
    private void showLocation(double lat, double lng) {
        showingDetails = true;
        detailsLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        final LatLng latLng = new LatLng(lat, lng);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
    }

    private void showAddress(Address address) {
        showingDetails = true;
        detailsLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        LatLng l = new LatLng(address.getLatitude(), address.getLongitude());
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

    /**
     * Like formatTitle but without size or bold, for example formatColor("Walk", "red") gives
     * <font color=red>Walk</font>.
     */
    private String formatColor(String action, String color) {
        return "<font color=" + color + ">" + action + "</font>";
    }

    public static String formatColorFor(GoogelMapActivity g, String action, String color) {
        return g.formatColor(action, color);
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated activity_map
     * layout.
     */
    private void bindViews() {
        backIcon = findViewById(R.id.map_back_icon);
        backIcon.setOnClickListener(this);
        resultsList = findViewById(R.id.map_results_list);
        detailsLayout = findViewById(R.id.map_details_layout);
        listLayout = findViewById(R.id.map_list_layout);
        emptyLayout = findViewById(R.id.map_empty_layout);
        searchButton = findViewById(R.id.map_search_button);
        searchButton.setOnClickListener(this);
        backButton = findViewById(R.id.map_back_button);
        backButton.setOnClickListener(this);
        searchInput = findViewById(R.id.map_search_input);
        clearIcon = findViewById(R.id.map_clear_icon);
        clearIcon.setOnClickListener(this);
        myLocationButton = findViewById(R.id.map_my_location);
        myLocationButton.setOnClickListener(this);
        // Keys must match the category strings stored on each location exactly, including case and
        // spelling; any other category gets the "Other" icon.
        categoryIcons.put("Airport", R.drawable.airport);
        categoryIcons.put("Hospital", R.drawable.hospital);
        categoryIcons.put("Hotel", R.drawable.hotel);
        categoryIcons.put("Restaurant", R.drawable.restaurant);
        categoryIcons.put("Shopping Mall", R.drawable.shopping_mall);
        categoryIcons.put("Shopping Center", R.drawable.shopping_center);
        categoryIcons.put("Offices", R.drawable.offices);
        categoryIcons.put("Sports Club", R.drawable.sports_club);
        categoryIcons.put("College", R.drawable.college);
        categoryIcons.put("Residential Flats", R.drawable.residential_flats);
        categoryIcons.put("Econet Shop", R.drawable.econet_shop);
        categoryIcons.put("University", R.drawable.university);
        categoryIcons.put("City Center", R.drawable.city_center);
        categoryIcons.put("Stadium", R.drawable.stadium);
        categoryIcons.put("Mine", R.drawable.mine);
        categoryIcons.put("Outdoor Recreational Place", R.drawable.outdoor_recreational_place);
        categoryIcons.put("Boader Post", R.drawable.boader_post);
        categoryIcons.put("Animal Conservatory", R.drawable.animal_conservatory);
        categoryIcons.put("LTE", R.drawable.lte);
        categoryIcons.put("Other", R.drawable.other);
    }

    public static GoogleMap getMap(GoogelMapActivity gma) {
        return gma.map;
    }

    /**
     * Needs map to be non-null. The camera moves up to three times: to the current location at
     * zoom 15 via the my-location click, to zoom 17 inside loadMarkers when a fix exists, then an
     * animated zoom to 17 over 2000 ms.
     */
    private void initMap() {
        // May still be null here; onClick and loadMarkers both check before moving the camera.
        currentLocation = AppUtils.currentLatLng;
        onClick(myLocationButton);
        loadMarkers();
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.animateCamera(CameraUpdateFactory.zoomTo(17.0f), 2000, null);
    }

    private void loadMarkers() {
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        try {
            // Open, read and close share one database instance; if the read throws, close is
            // skipped and the outer catch only logs.
            AppDatabase.getInstance().open();
            savedLocations = AppDatabase.getInstance().getLocations();
            AppDatabase.getInstance().close();
            if (savedLocations != null && savedLocations.size() > 0) {
                int size = savedLocations.size();
                for (int x = 0; x < size; x++) {
                    try {
                        PojoLocation l = savedLocations.get(x);
                        // A location whose name is null throws here, which the inner catch turns
                        // into the end of marker drawing.
                        if (l.getLocationName().compareTo("welnolio demo") == 0) {
                            EliteSession.eLog.debug("GoogelMapActivity", l.toString());
                        }
                        BitmapDescriptor icon;
                        // A null category is not a key, so it also falls back to the "Other" icon.
                        if (categoryIcons.containsKey(l.getCategory())) {
                            icon = BitmapDescriptorFactory.fromResource(categoryIcons.get(l.getCategory()).intValue());
                        } else {
                            icon = BitmapDescriptorFactory.fromResource(categoryIcons.get("Other").intValue());
                        }
                        LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
                        // The snippet ties the marker to its list position, for example the third
                        // location gets "pojolocation2".
                        map.addMarker(new MarkerOptions().position(latLng).icon(icon).draggable(false).snippet("pojolocation" + x));
                    } catch (Exception exception) {
                        EliteSession.eLog.error("GoogelMapActivity", "drawMarker,Location parsing error from shared preferences.");
                        // stop adding markers after the first unreadable location
                        break;
                    }
                }
                // The service's static stop flag is cleared before the service is started, and
                // only when at least one location was loaded.
                BackgroundLocationService.stopRequested = false;
                try {
                    ComponentName cmpName = new ComponentName(getPackageName(), BackgroundLocationService.class.getName());
                    // startService returns null when no matching service component is found, which
                    // is only logged.
                    if (startService(new Intent().setComponent(cmpName)) == null) {
                        EliteSession.eLog.debug("GoogelMapActivity", "Could not start service " + cmpName.toString());
                    }
                    // A coordinate of exactly 0.0 is taken to mean no fix; both latitude and
                    // longitude must be non-zero for the camera to move.
                    if (currentLocation != null && currentLocation.latitude != 0.0d && currentLocation.longitude != 0.0d) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17.0f));
                    }
                } catch (Exception e2) {
                    EliteSession.eLog.error("GoogelMapActivity", "drawMarker,Google map error while showing current location");
                }
            } else {
                // With no stored locations there are no markers, no background service and no
                // camera move.
                map.setMyLocationEnabled(true);
                EliteSession.eLog.debug("GoogelMapActivity", "Location list empty from database.");
            }
            // The built-in my-location button is hidden because the layout's own myLocationButton
            // does the same job through onClick.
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
     * Nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the database, queries it with the raw search text and closes it again. A null result
     * resets the adapter and shows the empty view, zero matches show the empty view, one match
     * jumps straight to it, and several fill the result list.
     */
    public void searchLocal() {
        AppDatabase.getInstance().open();
        locations = new ArrayList<>();
        locations = AppDatabase.getInstance().searchLocations(searchInput.getText().toString());
        AppDatabase.getInstance().close();
        if (locations == null) {
            locations = new ArrayList<>();
            if (this.adapter != null) {
                this.adapter = null;
            }
            resultsList.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (locations.size() == 0) {
            detailsLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else if (locations.size() == 1) {
            hideKeyboard();
            showLocation(locations.get(0).getLatitude(), locations.get(0).getLongitude());
        } else {
            resultsList.setVisibility(View.VISIBLE);
            hideKeyboard();
            detailsLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            // The activity is passed both as the context and as a second argument the adapter
            // keeps.
            this.adapter = new LocationListAdapter(this, this, R.layout.map_list_row, this.locations);
            resultsList.setAdapter(this.adapter);
            resultsList.setOnItemClickListener(new ResultItemClickListener(this));
        }
    }

    /**
     * Coordinates are sent as decimal strings, for example 17.8 becomes "17.8", under the keys
     * DirectionsTask reads; the loader drawable is registered before the task starts.
     */
    public void showDirections(double Start_Lat, double Start_Lng, double Destination_Lat, double Destination_Lng, String mode) {
        Map<String, String> directionsRequestParams = new HashMap<>();
        directionsRequestParams.put("user_current_lat", String.valueOf(Start_Lat));
        directionsRequestParams.put("user_current_long", String.valueOf(Start_Lng));
        directionsRequestParams.put("destination_lat", String.valueOf(Destination_Lat));
        directionsRequestParams.put("destination_long", String.valueOf(Destination_Lng));
        directionsRequestParams.put("directions_mode", mode);
        AppUtils.putDrawable("loader", R.drawable.loader);
        // The task receives the map and this activity, and runs with a one-element array holding
        // the request parameters.
        new DirectionsTask(this.map, this).execute(new Map[]{directionsRequestParams});
    }

    /**
     * Code 9 parses geocoding results, 5 parses a location service reply. A reply that fails to
     * parse shows the empty view, as no result does; the progress dialog is dismissed after the
     * try in both branches.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        // Write index into the locations array built for the multi-result list below.
        int i = 0;
        // 9: geocoding lookup, 5: location lookup from the service
        if (requestCode == 9) {
            try {
                ArrayList<Address> geocodeResult = new GeocoderHelper().parseAddresses(response);
                if (geocodeResult.size() == 0) {
                    detailsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (geocodeResult.size() == 1) {
                    hideKeyboard();
                    showAddress(geocodeResult.get(0));
                } else {
                    hideKeyboard();
                    detailsLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    // Each list position stays aligned with the same entry in geocodeResult, which
                    // is handed to the item click listener; an address with no locality shows its
                    // first address line.
                    String[] locations = new String[geocodeResult.size()];
                    for (Address address : geocodeResult) {
                        // String.valueOf turns a null first address line into the text "null"
                        // rather than throwing.
                        locations[i] = address.getLocality() != null ? address.getLocality() : String.valueOf(address.getAddressLine(0));
                        i++;
                    }
                    resultsList.setAdapter(new ArrayAdapter<>(this, R.layout.map_list_row, locations));
                    resultsList.setOnItemClickListener(new AddressItemClickListener(this, geocodeResult));
                }
            } catch (Exception e) {
                detailsLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } else if (requestCode == 5) {
            try {
                PojoServiceResponseLocation poloc = new JsonMapper().fromJson(response, PojoServiceResponseLocation.class);
                // A response code of -1 is shown exactly like a reply with no data.
                if (poloc.getResponseCode() == -1) {
                    detailsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                } else if (poloc.getResponseData() == null || poloc.getResponseData().size() <= 0) {
                    detailsLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                } else {
                    // Only the first returned location is shown, even when the reply holds
                    // several.
                    PojoLocation pojoLocationResult = poloc.getResponseData().get(0);
                    LatLng l = new LatLng(pojoLocationResult.getLatitude(), pojoLocationResult.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(l, 12.0f));
                    detailsLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                }
            } catch (Exception e2) {
                detailsLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // No return follows finish, so the remaining checks still run; the back icon's id matches
        // none of them.
        if (v.getId() == backIcon.getId()) {
            finish();
        }
        if (v.getId() == R.id.map_clear_icon) {
            searchInput.setText("");
        }
        // Back clears the search text and returns to the details layout, hiding the empty and list
        // layouts.
        if (v.getId() == R.id.map_back_button) {
            searchInput.setText("");
            backButton.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.map_search_button) {
            emptyLayout.setVisibility(View.GONE);
            // Empty input shows a toast instead of searching.
            if (searchInput.getText() != null && searchInput.getText().length() > 0) {
                try {
                    // Only the exact value "Local" searches the database; any other value uses the
                    // remote geocoding service.
                    if (preferences.getString("hotspot_search_Mechanisam").equals("Local")) {
                        searchLocal();
                    }
                    else {
                        showingDetails = false;
                        String absolutePath = geocodeUrl;
                        // The one-argument URLEncoder.encode uses the platform default charset;
                        // trimmed input such as "Harare Airport" becomes address=Harare+Airport.
                        String parameters = "?address=" + URLEncoder.encode(searchInput.getText().toString().trim()) + "&sensor=true";
                        // The dialog shown here is dismissed in onResponse once the code 9 reply
                        // is handled.
                        AppUtils.showProgressDialog(this, this.progressDialog, getResources().getString(R.string.alert_header_loading), getResources().getString(R.string.general_msg_wait));
                        // Request code 9 routes the reply to the geocoding branch of onResponse;
                        // the first argument is an empty string and the second the full URL.
                        new ServerRequestTask(this, 9).execute(new String[]{"", (absolutePath + parameters).trim()});
                    }
                } catch (Exception e3) {
                    EliteSession.eLog.error("GoogelMapActivity", e3.getMessage());
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.map_search_empty), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.map_my_location && map != null && currentLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Created before any search so that onClick and onResponse always have a dialog to show
        // and dismiss.
        progressDialog = new ProgressDialog(this);
        bindViews();
        LocationManager lm = null;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e2) {
            }
            // With both providers off, the settings dialog is shown and the method returns without
            // loading the map or markers.
            if (!(gps_enabled || network_enabled)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(R.string.map_location_off));
                dialog.setPositiveButton(getString(R.string.button_settings), new OpenSettingsListener(this));
                dialog.setNegativeButton(getString(R.string.cancel), new CloseListener(this));
                dialog.show();
                return;
            } else if (map == null) {
                map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment)).getMap();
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch event unconsumed, so it passes on to the view's
        // normal handling.
        return false;
    }
}

/*
 * doInBackground builds the request URL from the parameter map, downloads the JSON reply and
 * decodes the first route into points. onPostExecute then adds those points to the map as one
 * polyline on the UI thread. Any failure, from the network through the JSON to a bad polyline,
 * yields an empty list, which shows the map_no_route toast instead.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import com.elitecorelib.core.EliteSession;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.GoogelMapActivity;

/**
 * Asks Google's directions web API for the route between the two points of its parameters
 * (user_current_lat/long, destination_lat/long, directions_mode) and draws it on the map.
 */
public class DirectionsTask extends AsyncTask<Map<String, String>, Void, List<LatLng>> {
    private static String directionsUrl = "http://maps.googleapis.com/maps/api/directions/json";
    final GoogleMap map;
    final GoogelMapActivity activity;

    public DirectionsTask(GoogleMap map, GoogelMapActivity activity) {
        this.map = map;
        this.activity = activity;
    }

    @Override
    protected List<LatLng> doInBackground(Map<String, String>... params) {
        // Only the first map is read.
        Map<String, String> p = params[0];
        try {
            // Coordinates are inserted as given; only the mode is URL-encoded, and a missing mode
            // becomes the text "null".
            String url = directionsUrl + "?origin=" + p.get("user_current_lat") + "," + p.get("user_current_long")
                    + "&destination=" + p.get("destination_lat") + "," + p.get("destination_long")
                    + "&sensor=false&mode=" + URLEncoder.encode(String.valueOf(p.get("directions_mode")), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 seconds, and a timeout lands in the
            // catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole body is read in 4 KB chunks before it is decoded as UTF-8, so multi-byte
            // characters split across chunks stay intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return parseRoute(out.toString("UTF-8"));
        } catch (Exception e) {
            EliteSession.eLog.error("DirectionsTask", "Directions request failed " + e.getMessage());
            return new ArrayList<LatLng>();
        }
    }

    /** The points of the first route's overview polyline; none without a route. */
    static List<LatLng> parseRoute(String json) throws Exception {
        // optJSONArray gives null when "routes" is absent, so a reply without routes yields an
        // empty list instead of an exception.
        JSONArray routes = new JSONObject(json).optJSONArray("routes");
        if (routes == null || routes.length() == 0) {
            return new ArrayList<LatLng>();
        }
        return decodePolyline(routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points"));
    }

    /** Google's encoded polyline format: zig-zag deltas in 5-bit chunks, 1e5 degrees. */
    static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<LatLng>();
        int index = 0, lat = 0, lng = 0;
        // Each point is two numbers, latitude then longitude, and each is a delta from the
        // previous point.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    // A string cut off in the middle of a number runs past its end here and
                    // throws, which doInBackground turns into an empty route.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit is the sign: result 2 gives 1, and result 1 gives ~0, which is -1.
                // So "A@" ('A' is 65, b 2; '@' is 64, b 1) decodes to one point at (0.00001,
                // -0.00001).
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    @Override
    protected void onPostExecute(List<LatLng> points) {
        if (points.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.map_no_route), Toast.LENGTH_LONG).show();
            return;
        }
        PolylineOptions line = new PolylineOptions();
        for (LatLng point : points) {
            line.add(point);
        }
        map.addPolyline(line);
    }
}

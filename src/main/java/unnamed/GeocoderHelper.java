package unnamed;

import android.location.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the addresses of a Google geocoding reply (results[]: formatted_address,
 * address_components, geometry.location).
 */
public class GeocoderHelper {

    public ArrayList<Address> parseAddresses(String json) throws Exception {
        ArrayList<Address> addresses = new ArrayList<Address>();
        // A reply without results gives an empty list. Text that is not a JSON object throws.
        JSONArray results = new JSONObject(json).optJSONArray("results");
        if (results == null) {
            return addresses;
        }
        for (int r = 0; r < results.length(); r++) {
            JSONObject result = results.getJSONObject(r);
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, result.optString("formatted_address", ""));
            JSONArray components = result.optJSONArray("address_components");
            for (int c = 0; components != null && c < components.length(); c++) {
                JSONObject component = components.getJSONObject(c);
                // The types array is turned into its JSON text and searched for the quoted name,
                // so "locality" never matches "sublocality".
                String types = component.optJSONArray("types") == null ? "" : component.getJSONArray("types").toString();
                String name = component.optString("long_name", null);
                // Because of the else-if order, a component listing several types sets only the
                // first of locality, admin area and country.
                if (types.contains("\"locality\"")) {
                    address.setLocality(name);
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    address.setAdminArea(name);
                } else if (types.contains("\"country\"")) {
                    address.setCountryName(name);
                    address.setCountryCode(component.optString("short_name", null));
                }
            }
            // geometry.location with lat and lng is required. If it is missing, a JSONException
            // ends the whole parse and no list is returned.
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            address.setLatitude(location.getDouble("lat"));
            address.setLongitude(location.getDouble("lng"));
            addresses.add(address);
        }
        return addresses;
    }
}

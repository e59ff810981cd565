// Stand-in ANDSF policy server (test scope): answers policy pulls from andsf-policies.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN ANDSF policy server (test scope), on the stand-in server at /andsf/pullPolicy (the app
 * config's andsf_server_url). A pull {"request":{"data":{"devices":[{"id","imei"}],"location":
 * {"latitude","longitude"}}}} is answered with the policies of andsf-policies.json (beside this
 * file) for those devices ("imei", or "*" for every device) whose validity area (centre and radius
 * in metres) holds the location sent; a policy without an area holds everywhere, and one with an
 * area needs a location. Reply: {"responseCode":1|0,"responseMessage",
 * "policies":[{"name","priority","sets":[{"priority","connection":{"ssid","password"}}]}]}.
 */
public final class AndsfPolicyServer {
    /** Pulls received, for tests that check whether a request was sent. */
    public static final AtomicInteger pulls = new AtomicInteger();

    private AndsfPolicyServer() {
    }

    static void register() {
        StubServer.register("andsf/pullPolicy", AndsfPolicyServer::pull);
    }

    private static void pull(HttpExchange exchange) throws IOException {
        pulls.incrementAndGet();
        JsonObject sent = StubServer.body(exchange);
        JsonObject data = sent == null ? null : object(object(sent, "request"), "data");
        JsonObject reply = new JsonObject();
        if (data == null || !data.has("devices") || !data.get("devices").isJsonArray()) {
            reply.addProperty("responseCode", 0);
            reply.addProperty("responseMessage", "no devices in the request");
            StubServer.sendJson(exchange, reply);
            return;
        }
        Set<String> imeis = new HashSet<>();
        for (JsonElement device : data.getAsJsonArray("devices")) {
            if (device.isJsonObject() && device.getAsJsonObject().has("imei")) {
                imeis.add(device.getAsJsonObject().get("imei").getAsString());
            }
        }
        double[] where = null;
        JsonObject location = object(data, "location");
        if (location != null) {
            try {
                where = new double[] {Double.parseDouble(location.get("latitude").getAsString()),
                        Double.parseDouble(location.get("longitude").getAsString())};
            } catch (RuntimeException e) {
                where = null;
            }
        }
        JsonArray policies = new JsonArray();
        JsonObject file = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : file.getAsJsonArray("policies")) {
            JsonObject policy = e.getAsJsonObject();
            String imei = policy.get("imei").getAsString();
            if ((imei.equals("*") || imeis.contains(imei)) && holds(object(policy, "area"), where)) {
                JsonObject out = new JsonObject();
                out.add("name", policy.get("name"));
                out.add("priority", policy.get("priority"));
                out.add("sets", policy.get("sets"));
                policies.add(out);
            }
        }
        reply.addProperty("responseCode", policies.size() > 0 ? 1 : 0);
        reply.addProperty("responseMessage", policies.size() + " policies");
        reply.add("policies", policies);
        StubServer.sendJson(exchange, reply);
    }

    private static boolean holds(JsonObject area, double[] where) {
        if (area == null) {
            return true;
        }
        if (where == null) {
            return false;
        }
        double lat1 = Math.toRadians(area.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(where[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(where[1] - area.get("longitude").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= area.get("radius").getAsDouble();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static File dataFile() {
        return new File(System.getProperty("stubs.andsf.data", "stubs/server/stubs/andsf-policies.json"));
    }
}

// Stand-in push server (test scope): registration ids and pending messages for the GCMRegistrar stand-in.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN PUSH SERVER (test scope), on the StubServer under /gcm-server/. It gives registration ids
 * to devices and keeps their pending messages until the device's connection (the GCMRegistrar
 * stand-in) fetches them. Form-encoded requests, plain-text replies as GCM's were:
 * <ul>
 * <li>register sender, device: "token=ID" (one id per sender and device, made on first request),
 * "Error=INVALID_SENDER" without a sender.</li>
 * <li>unregister registration_id: "unregistered=ID" or "Error=NOT_REGISTERED".</li>
 * <li>receive registration_id: the pending messages, one form-encoded line each, then forgotten;
 * "Error=NOT_REGISTERED" for an id it does not know.</li>
 * <li>send registration_id with message=PAYLOAD (sent as it is, e.g. "moduleUpdate:Location") or
 * text=... once per part (a user notice: the app's format, "message=" then the parts joined by
 * "|", URL-encoded): "id=N", or "Error=NotRegistered".</li>
 * </ul>
 * A device that leaves more than MAX_PENDING messages waiting loses them all, and its next fetch
 * brings one deleted_messages notice with their number, as GCM does.
 */
public final class PushServer {
    static final int MAX_PENDING = 100;
    static final String[] PATHS = {"register", "unregister", "receive", "send"};

    /** sender + " " + device -> registration id. */
    private static final Map<String, String> ids = new LinkedHashMap<>();
    /** registration id -> pending message lines. */
    private static final Map<String, List<String>> pending = new LinkedHashMap<>();
    private static final Map<String, Integer> deleted = new LinkedHashMap<>();
    private static int sent;

    private PushServer() {
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Map<String, List<String>> form = form(exchange);
        String regId = first(form, "registration_id");
        String reply;
        if (op.equals("register")) {
            String sender = first(form, "sender");
            String device = first(form, "device");
            if (sender == null || sender.trim().isEmpty() || device == null || device.isEmpty()) {
                reply = "Error=" + (device == null || device.isEmpty() ? "PHONE_REGISTRATION_ERROR" : "INVALID_SENDER");
            } else {
                String key = sender + " " + device;
                if (!ids.containsKey(key)) {
                    ids.put(key, "APA91" + UUID.randomUUID().toString().replace("-", ""));
                }
                regId = ids.get(key);
                if (!pending.containsKey(regId)) {
                    pending.put(regId, new ArrayList<>());
                }
                reply = "token=" + regId;
            }
        } else if (!pending.containsKey(regId)) {
            reply = op.equals("send") ? "Error=NotRegistered" : "Error=NOT_REGISTERED";
        } else if (op.equals("unregister")) {
            pending.remove(regId);
            deleted.remove(regId);
            ids.values().remove(regId);
            reply = "unregistered=" + regId;
        } else if (op.equals("receive")) {
            StringBuilder out = new StringBuilder();
            Integer lost = deleted.remove(regId);
            if (lost != null) {
                out.append("message_type=deleted_messages&total_deleted=").append(lost).append('\n');
            }
            for (String line : pending.get(regId)) {
                out.append(line).append('\n');
            }
            pending.get(regId).clear();
            reply = out.toString();
        } else {
            // No sender key is checked; GCM's send needs an Authorization header with the server's
            // API key.
            String payload = first(form, "message");
            if (payload == null) {
                List<String> parts = form.containsKey("text") ? form.get("text") : new ArrayList<>();
                payload = "message=" + enc(String.join("|", parts));
            }
            List<String> queue = pending.get(regId);
            queue.add("message=" + enc(payload));
            if (queue.size() > MAX_PENDING) {
                deleted.merge(regId, queue.size(), Integer::sum);
                queue.clear();
            }
            reply = "id=" + (++sent);
        }
        StubServer.send(exchange, 200, "text/plain; charset=UTF-8", reply);
    }

    /** The form fields of the body (and of the query), each with its values in order. */
    private static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        Map<String, List<String>> out = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String text : new String[] {query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.computeIfAbsent(dec(pair.substring(0, eq)), k -> new ArrayList<>()).add(dec(pair.substring(eq + 1)));
                }
            }
        }
        return out;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String dec(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

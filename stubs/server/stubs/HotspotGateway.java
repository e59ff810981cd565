// Stand-in hotspot gateway (test scope): detection probe, WISPr login and logoff on loopback.
package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN hotspot gateway (test scope), a WISPr 1.0 access gateway with UAM-style redirects, on
 * the stand-in server. Until a user logs in, the detection probe (/hotspot/probe, the app config's
 * wispr_probe_url) is redirected to the login page with a WISPr Redirect document naming the
 * LoginURL. /hotspot/logon takes UserName and Password; the credentials it holds are the
 * subscribers the backend stand-in registered (userIdentity and its SecretKey). Login and logoff
 * answer with a redirect whose query carries res (success, failed, logoff) and reply (the message),
 * and with the WISPr AuthenticationReply (with its LogoffURL) or LogoffReply. While a session is
 * open the probe passes (204).
 */
final class HotspotGateway {
    /** sessionid -> {userIdentity, SecretKey} of the subscriber who logged in. */
    private static final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    private HotspotGateway() {
    }

    static void register() {
        StubServer.register("hotspot/probe", HotspotGateway::probe);
        StubServer.register("hotspot/login", HotspotGateway::loginPage);
        StubServer.register("hotspot/logon", HotspotGateway::logon);
        StubServer.register("hotspot/logoff", HotspotGateway::logoff);
    }

    private static void probe(HttpExchange exchange) throws IOException {
        // sessions of subscribers the server no longer holds (StubServer.stop) are over
        sessions.values().removeIf(login -> !holds(login[0], login[1]));
        // Any one open session lets every client through, where a real access gateway admits only
        // the device that logged in.
        if (!sessions.isEmpty()) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        String base = base(exchange);
        redirect(exchange, base + "/hotspot/login?res=notyet&userurl=" + encode(base + "/hotspot/probe"),
                "<Redirect><AccessProcedure>1.0</AccessProcedure><AccessLocation>stand-in</AccessLocation>"
                        + "<LocationName>Stand-in hotspot</LocationName><LoginURL>" + base + "/hotspot/logon</LoginURL>"
                        + "<AbortLoginURL>" + base + "/hotspot/logoff</AbortLoginURL>"
                        + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect>");
    }

    private static void loginPage(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 200, "text/html; charset=UTF-8", "<html><body><form method=\"post\" action=\"/hotspot/logon\">"
                + "<input name=\"UserName\"/><input name=\"Password\" type=\"password\"/><input type=\"submit\"/></form></body></html>");
    }

    private static void logon(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String user = form.get("UserName");
        String password = form.get("Password");
        String base = base(exchange);
        if (!holds(user, password)) {
            redirect(exchange, base + "/hotspot/login?res=failed&reply=" + encode("Authentication Failed"),
                    "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode>"
                            + "<ReplyMessage>Authentication Failed</ReplyMessage></AuthenticationReply>");
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, new String[] {user, password});
        String logoff = base + "/hotspot/logoff?sessionid=" + session;
        redirect(exchange, base + "/hotspot/login?res=success&reply=" + encode("Authentication Success") + "&sessionid=" + session,
                "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
                        + "<ReplyMessage>Authentication Success</ReplyMessage><LogoffURL>" + logoff.replace("&", "&amp;")
                        + "</LogoffURL></AuthenticationReply>");
    }

    private static void logoff(HttpExchange exchange) throws IOException {
        String session = StubServer.query(exchange).get("sessionid");
        String base = base(exchange);
        if (session == null || sessions.remove(session) == null) {
            redirect(exchange, base + "/hotspot/login?res=failed&reply=" + encode("Not logged in"),
                    "<LogoffReply><MessageType>130</MessageType><ResponseCode>255</ResponseCode></LogoffReply>");
            return;
        }
        redirect(exchange, base + "/hotspot/login?res=logoff",
                "<LogoffReply><MessageType>130</MessageType><ResponseCode>150</ResponseCode></LogoffReply>");
    }

    private static boolean holds(String user, String password) {
        JsonObject subscriber = user == null ? null : StubServer.subscriber(user);
        return subscriber != null && password != null && subscriber.has("SecretKey")
                && password.equals(subscriber.get("SecretKey").getAsString());
    }

    /** A 302 to the address, with the WISPr document in a comment of the page, as gateways send it. */
    private static void redirect(HttpExchange exchange, String location, String wispr) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        StubServer.send(exchange, 302, "text/html; charset=UTF-8", "<html><!--<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:noNamespaceSchemaLocation=\"http://www.acmewisp.com/WISPAccessGatewayParam.xsd\">" + wispr
                + "</WISPAccessGatewayParam>--><body><a href=\"" + location.replace("&", "&amp;") + "\">continue</a></body></html>");
    }

    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + StubServer.BACKEND_PORT);
    }

    /** The form of a POST body, or the query of a GET. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> out = StubServer.query(exchange);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}

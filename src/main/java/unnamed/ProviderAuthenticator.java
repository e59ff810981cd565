/*
 * Subclasses implement authenticate. The shared helpers build gateway addresses and form strings
 * from the values WisprSession.session() recorded, and send them through WisprSession.send.
 */
package unnamed;

import com.elitecorelib.core.EliteSession;

import java.net.URLEncoder;

/**
 * Logs in to and off one kind of hotspot gateway. Every reply lands in WisprSession.replies, where
 * the UAM fields "res" (success, failed, logoff) and "reply" (the gateway's message) are read.
 */
public abstract class ProviderAuthenticator {
    public static final int PROVIDER_DETECT = 1;
    static final String TAG = "ProviderAuthenticator";

    public abstract void authenticate(String username, String password);

    /**
     * Logs off at the LogoffURL the gateway gave at login, or else at the UAM logoff address.
     */
    public void logout(String sessionId) {
        String address = WisprSession.session().get("LogoffURL");
        // The UAM fallback requires uamip, because otherwise uamAddress would build an address
        // with "null" as its host.
        if (address == null && WisprSession.session().containsKey("uamip")) {
            address = uamAddress("logoff");
        }
        if (address == null) {
            EliteSession.eLog.error(TAG, "The gateway gave no logoff address");
            return;
        }
        if (sessionId != null && !address.contains("sessionid=")) {
            address += (address.contains("?") ? "&" : "?") + "sessionid=" + encode(sessionId);
        }
        WisprSession.send(address, null);
    }

    /** The session id the gateway sent at login, or null. */
    public String getSessionId() {
        return WisprSession.session().get("sessionid");
    }

    static String encode(String value) {
        try {
            // null encodes as ""; Java always supports UTF-8, so the catch cannot normally be
            // reached.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static String uamAddress(String path) {
        String port = WisprSession.session().get("uamport");
        return "http://" + WisprSession.session().get("uamip") + (port == null ? "" : ":" + port) + "/" + path;
    }

    static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        // Keys go in as they are and values are encoded; a trailing key with no value is dropped,
        // so form("a", "x y", "b") gives "a=x+y".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(pairs[i]).append('=').append(encode(pairs[i + 1]));
        }
        return form.toString();
    }
}

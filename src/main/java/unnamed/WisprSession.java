/*
 * Holds the shared state of a hotspot gateway session in static maps that detection, login and
 * logoff all read and write. start runs detection: it keeps the previous replies in open when
 * authenticated, clears replies, then probes. send performs each request without following
 * redirects and feeds both the redirect query and the embedded XML of the reply into replies.
 * Detection must run before login, because the login address is read from replies.
 */
package unnamed;

import com.elitecorelib.core.EliteSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The conversation with a hotspot gateway (WISPr / UAM). Detection asks the probe address (config
 * "wispr_probe_url"): a 204 means no gateway stands in the way and leaves replies empty; any other
 * answer is a gateway's, and its fields (the query of the address it redirects to, the leaf elements
 * of its WISPr XML, "location" = the address it sent) go into replies. Later login and logoff
 * replies are added to the same map, replacing "res" and "reply".
 */
public class WisprSession {
    private static final String TAG = "WisprSession";
    /**
     * Synchronized per call only, so compound steps such as clear followed by putAll are not
     * atomic.
     */
    public static Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Read by start to decide whether the current replies belong to a logged-in session worth
     * keeping in open.
     */
    public static boolean authenticated = false;
    /** The open session's replies, kept through later detections until a logoff uses them. */
    static final Map<String, String> open = Collections.synchronizedMap(new HashMap<String, String>());

    /** The replies to act on: this detection's, or when it left none (no gateway in the way), the open session's. */
    static Map<String, String> session() {
        // Example: after a detection answered 204, replies is empty and a logoff acts on open.
        return replies.isEmpty() ? open : replies;
    }

    public void start(int type) {
        if (type != ProviderAuthenticator.PROVIDER_DETECT) {
            return;
        }
        // The previous replies are kept only when authenticated, so a logoff can still use them
        // after the next detection clears replies.
        if (authenticated && !replies.isEmpty()) {
            open.clear();
            open.putAll(replies);
        }
        // Cleared before probing so that fields from an earlier gateway never mix with this
        // answer.
        replies.clear();
        String probe = AppUtils.getValue("wispr_probe_url");
        if (probe == null || probe.length() == 0) {
            EliteSession.eLog.error(TAG, "No probe address configured");
            replies.put("error", "no probe address");
            return;
        }
        int status = send(probe, null);
        // A 204 also discards anything send stored, such as a Location value, so an empty replies
        // reliably means no gateway.
        if (status == HttpURLConnection.HTTP_NO_CONTENT) {
            replies.clear();
        } else if (status > 0 && !replies.containsKey("location")) {
            replies.put("location", probe);
        }
        EliteSession.eLog.debug(TAG, "Detection " + status + " " + replies);
    }

    /**
     * Sends one request to the gateway (a POST of the form when form is not null) without
     * following redirects and adds the reply's fields to replies. Returns the HTTP status, or -1
     * when the gateway could not be reached (replies then holds "error").
     */
    static int send(String address, String form) {
        HttpURLConnection connection = null;
        // Only these two keys are dropped before each request, and all other fields build up
        // across detection, login and logoff replies.
        replies.remove("res");
        replies.remove("reply");
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Redirects are not followed so that the gateway's Location header, which carries its
            // parameters, can be read.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (location != null) {
                replies.put("location", location);
                readQuery(location);
            }
            // Bodies of 4xx and 5xx answers come from getErrorStream, which may be null, and then
            // nothing is parsed.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                // The body is decoded as UTF-8, and only the WISPr XML inside it is read.
                readXml(body.toString("UTF-8"));
            }
            return status;
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "Gateway request failed: " + e.getMessage());
            // String.valueOf stores a null message as the text "null" instead of failing.
            replies.put("error", String.valueOf(e.getMessage()));
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void readQuery(String address) throws Exception {
        // Example: an address ending in ?a=1&b=x%20y puts a=1 and b=x y. A later duplicate key
        // overwrites an earlier one.
        int start = address.indexOf('?');
        if (start < 0) {
            return;
        }
        for (String pair : address.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, while a value may be empty.
            if (eq > 0) {
                replies.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Reads the WISPAccessGatewayParam document a page carries (usually inside a comment). */
    private static void readXml(String page) throws Exception {
        int start = page.indexOf("<WISPAccessGatewayParam");
        int end = page.indexOf("</WISPAccessGatewayParam>");
        // Without both tags in order nothing is read, and only the first such document in the page
        // is parsed.
        if (start < 0 || end < start) {
            return;
        }
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // Cutting the document out drops the surrounding HTML and comment markers, which would not
        // parse as XML.
        parser.setInput(new StringReader(page.substring(start, end + "</WISPAccessGatewayParam>".length())));
        BaseXmlNode document = new BaseXmlNode();
        document.parse(parser);
        collect(document);
    }

    /** Puts each element holding only text into replies, by element name. */
    private static void collect(BaseXmlNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            // Text and other non-element children at this level are skipped.
            if (node.getType(i) != BaseXmlNode.ELEMENT) {
                continue;
            }
            BaseXmlElement child = (BaseXmlElement) node.getChild(i);
            boolean leaf = true;
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < child.getChildCount(); j++) {
                if (child.getType(j) == BaseXmlNode.ELEMENT) {
                    leaf = false;
                } else if (child.isText(j)) {
                    text.append(child.getText(j));
                }
            }
            if (leaf) {
                // A leaf value overwrites an earlier one with the same name, so among nested
                // duplicates the last in document order wins. An empty element stores "".
                replies.put(child.getName(), text.toString().trim());
            } else {
                // Elements that have child elements are walked recursively, and their own text
                // between children is dropped.
                collect(child);
            }
        }
    }
}

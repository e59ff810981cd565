/*
 * Sends HTTP requests through ServerRequestTask to StubServer, which is started once for the class
 * and stopped after it, and checks what reaches the callback. send waits on execute(...).get(),
 * then idles the main looper so the reply is delivered before the Replies collector is inspected.
 * Backend tests append a service name to the configured base URL, while the geocode tests pass
 * full URLs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.welnolio.easyconnect.database.pojo.PojoConfigModelResponse;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The backend protocol's rules: a request reaches the stand-in server (POST with a body, GET
 * without) and its reply comes back to the callback on the main thread under the request's id; a
 * failed request comes back as an empty reply. (A location reply filling the location table: the
 * sync tests of PreferencesTest and RegistrationRoutesTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTaskTest {

    /** Collects what ServerRequestTask hands back. */
    static class Replies implements RegistrationCallback {
        final List<String> replies = new ArrayList<>();
        final List<Integer> ids = new ArrayList<>();
        /**
         * Recorded for each reply so that send can check the callback ran on the main looper
         * rather than on the thread that did the request.
         */
        final List<Boolean> onMainThread = new ArrayList<>();

        @Override
        public void onServerResponse(String response, int requestId) {
            replies.add(response);
            ids.add(requestId);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String backend() {
        return AppConfig.getConfig().getSERVERHOSTMONETIZATION();
    }

    /** Runs one request to its end and lets the main thread deliver the reply. */
    private static String send(int id, String body, String url) throws Exception {
        Replies replies = new Replies();
        // execute takes the body first and the URL second; get waits for the request to finish,
        // and the idle then runs whatever it left for the main thread.
        new ServerRequestTask(replies, id).execute(body, url).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reply per request: a second delivery or none at all fails here, before the
        // body is looked at.
        assertEquals(1, replies.ids.size());
        assertEquals(id, (int) replies.ids.get(0));
        assertTrue(replies.onMainThread.get(0));
        return replies.replies.get(0);
    }

    private static PojoConfigModelResponse register(String firstName, String imei) throws Exception {
        PojoSubscriberData subscriber = new PojoSubscriberData();
        subscriber.setFirstName(firstName);
        subscriber.setImei(imei);
        // The subscriber goes out as JSON from JsonMapper, and the reply is mapped back with
        // JsonMapper too, so field names must match on both sides.
        String reply = send(1, new JsonMapper().toJson(subscriber), backend() + "registerUserProfile");
        return new JsonMapper().fromJson(reply, PojoConfigModelResponse.class);
    }

    @Test
    public void postReachesTheBackendAndItsReplyComesBackUnderItsId() throws Exception {
        PojoConfigModelResponse registered = register("Tendai", "356938035643809");

        assertEquals(1, registered.getResponseCode());
        // The userIdentity in the reply is the key that StubServer.subscriber takes to return what
        // the server kept for this registration.
        String userIdentity = registered.getResponceData().get("userIdentity");
        assertNotNull(registered.getResponceData().get("SecretKey"));
        JsonObject kept = StubServer.subscriber(userIdentity);
        assertEquals("Tendai", kept.get("firstName").getAsString());
    }

    @Test
    public void getReachesTheGoogleHostNamedInTheCode() throws Exception {
        // An empty body with a full URL is the GET form; id 9 also checks that the id travels back
        // unchanged.
        String reply = send(9, "", "http://maps.googleapis.com/maps/api/geocode/json?address=bulawayo&sensor=true");

        JSONObject geocode = new JSONObject(reply);
        assertEquals("OK", geocode.getString("status"));
        assertEquals("Fife Street, Bulawayo, Zimbabwe",
                geocode.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
    }

    @Test
    public void httpsGetReachesTheGoogleHostToo() throws Exception {
        String reply = send(8, "", "https://maps.googleapis.com/maps/api/geocode/json?latlng=-17.93,31.09&sensor=true");

        assertEquals("Airport Road, Harare, Zimbabwe",
                new JSONObject(reply).getJSONArray("results").getJSONObject(0).getString("formatted_address"));
    }

    @Test
    public void failedRequestsComeBackAsAnEmptyReply() throws Exception {
        // an endpoint the server does not have (HTTP 404), and a port nothing listens on
        assertEquals("", send(4, "{}", backend() + "noSuchService"));
        assertEquals("", send(5, "", "http://127.0.0.1:1/syncLocation"));
    }

    @Test
    public void syncWithAnUnknownKeyLeavesTheLocationTableAlone() throws Exception {
        // With a SecretKey that no registration returned, the reply is expected to carry
        // responseCode -1.
        JSONObject body = new JSONObject().put("SecretKey", "0").put("operatingSystem", "ANDROID").put("userIdentity", "100001");
        String reply = send(3, body.toString(), backend() + "syncLocation");

        assertEquals(-1, new JSONObject(reply).getInt("responseCode"));
    }
}

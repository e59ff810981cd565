/*
 * Drives WISPrLoggerService as an intent service under Robolectric and checks three things: the
 * toast it leaves, the static state WisprSession keeps, and whether a fresh WisprSession probe
 * still gets replies. Each test logs in with credentials from the profile registered in setUp,
 * which is read from the registration reply. StubServer is started before each test and stopped
 * after it. A run builds the intent, calls handleIntent on the test thread, then idles the main
 * looper so the toast posted there exists before the latest one is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welnolio.easyconnect.wispr.WISPrLoggerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import zw.co.econet.wifizone.R;

/** Hotspot login and logoff through WISPrLoggerService, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WisprLoginTest {
    private Application app;
    /**
     * Identity and secret key taken from the registration reply; the key is the password that logs
     * in, and the key with one character appended is refused.
     */
    private String user;
    private String key;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // the operator registers the subscriber; the gateway knows its identity and key
        String reply = new ServerRequestTask(null, 1).execute("{\"imei\":\"350000000000001\",\"userName\":\"tendai\"}",
                AppConfig.getInstance().getSERVERHOSTMONETIZATION() + "registerUserProfile").get();
        // The fields sit inside the responceData object of the reply; if either is missing,
        // getString throws and setUp fails before any test runs.
        JSONObject data = new JSONObject(reply).getJSONObject("responceData");
        user = data.getString("userIdentity");
        key = data.getString("SecretKey");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * With isLogin false the intent carries no extras at all, which is how the logoff runs are
     * requested; the value returned is the test's latest toast text.
     */
    private String run(boolean isLogin, String password) {
        Intent intent = new Intent(app, WISPrLoggerService.class);
        if (isLogin) {
            intent.putExtra("isLogin", true).putExtra("username", user).putExtra("password", password);
        }
        Robolectric.buildIntentService(WISPrLoggerService.class, intent).create().handleIntent();
        // Work the service posted to the main looper, such as showing its toast, runs only when
        // the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A probe with a new WisprSession; a non-empty static replies map means the gateway still
     * answered, so traffic is still being intercepted.
     */
    private static boolean gatewayInTheWay() {
        new WisprSession().start(ProviderAuthenticator.PROVIDER_DETECT);
        return !WisprSession.replies.isEmpty();
    }

    @Test
    public void goodCredentialsLogInAndThenNoGatewayStandsInTheWay() {
        assertTrue(gatewayInTheWay());
        assertTrue(ProviderDetector.isWispr());
        assertEquals(app.getString(R.string.authsuccess), run(true, key));
        assertTrue(WisprSession.authenticated);
        // Once logged in the probe gets no replies, so the second login run below takes the branch
        // for no gateway in the way.
        assertFalse(gatewayInTheWay());

        // with no gateway the logged-in message shows and the client page opens
        assertEquals(app.getString(R.string.logged_in_wifi), run(true, key));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppUtils.getValue("client_url"), page.getDataString());
    }

    @Test
    public void badCredentialsAreRefused() {
        assertEquals(app.getString(R.string.autherror), run(true, key + "x"));
        assertFalse(WisprSession.authenticated);
        // The gateway's refusal is kept in replies under res, and the probe is still intercepted
        // afterwards.
        assertEquals("failed", WisprSession.replies.get("res"));
        assertTrue(gatewayInTheWay());
    }

    @Test
    public void logoffEndsTheSession() {
        run(true, key);
        assertTrue(WisprSession.authenticated);
        assertEquals(app.getString(R.string.logoffsuccess), run(false, null));
        assertFalse(WisprSession.authenticated);
        // Logoff clears both the authenticated flag and the stored replies.
        assertTrue(WisprSession.replies.isEmpty());
        assertTrue(gatewayInTheWay());
    }

    @Test
    public void logoffAfterALaterLoginRunStillEndsTheSession() {
        run(true, key);
        assertEquals(app.getString(R.string.logged_in_wifi), run(true, key)); // no gateway in the way now
        assertEquals(app.getString(R.string.logoffsuccess), run(false, null));
        // The no-gateway run in between must still leave logoff able to end the session, after
        // which the probe is intercepted again.
        assertTrue(gatewayInTheWay());
    }
}

/*
 * Runs an ANDSF policy pull against StubServer from the Preferences screen, at a location set
 * through AppUtils.setCurrentLocation. The helper starts AppUtils.pullPolicy and idles the main
 * looper until a condition holds. The tests then check the server's pull counter and the active
 * connection and profile written to preferences and the database. setUp enables ANDSF and tearDown
 * clears the location, so each test starts from an enabled pull at the default point.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.welnolio.wifi.pojo.PojoConnection;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AndsfPolicyServer;
import stubs.StubServer;
import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.Preferences;

/** The ANDSF policy pull, from AppUtils.pullPolicy to the policy's connection made active. */
@RunWith(RobolectricTestRunner.class)
public class AndsfPolicyPullTest {
    private PreferenceStore prefs;
    private Preferences screen;
    private int pullsBefore;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // The pull counter is shared by all tests, so each test compares against the value read
        // here instead of against zero.
        pullsBefore = AndsfPolicyServer.pulls.get();
        prefs = AppConfig.getInstance().getPreferences();
        prefs.putBoolean("ANDSF_ISENABLE", true);
        AppUtils.setCurrentLocation(new LatLng(-17.8300, 31.0530));
        // The activity is passed to pullPolicy as the context for toasts and results.
        screen = Robolectric.buildActivity(Preferences.class).setup().get();
    }

    @After
    public void tearDown() {
        AppUtils.setCurrentLocation(null);
        StubServer.stop();
    }

    /** Starts a policy pull and runs the main thread until the condition holds or the time is up. */
    private boolean pull(Callable<Boolean> done, long millis) throws Exception {
        AppUtils.pullPolicy(screen);
        long end = System.currentTimeMillis() + millis;
        // do-while checks the condition at least once even when the time is already up; polls are
        // 20 ms apart.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Test
    public void pullEndsWithThePolicysConnectionActive() throws Exception {
        // A non-empty ACTIVECONNECTION marks the end of the pull; the counter must then show
        // exactly one request.
        assertTrue(pull(() -> prefs.getString("ACTIVECONNECTION").length() > 0, 15000));
        assertEquals(pullsBefore + 1, AndsfPolicyServer.pulls.get());
        // the policy of the area sent, and its preferred set
        assertEquals("WiFiZone-CBD", prefs.getString("ACTIVECONNECTION"));
        assertEquals("Harare CBD", prefs.getString("ACTIVEPROFILE"));
        // Besides the area policy, the stored set of all policies must include the nationwide one.
        assertTrue(prefs.getString("ANDSF_SERVER_ALLPOLICY").contains("Nationwide"));
        // The active profile holds a single connection whose SSID, password and security all come
        // from the policy and which is flagged active.
        List<PojoConnection> active = AppDatabase.getInstance().getProfiles("Harare CBD");
        assertEquals(1, active.size());
        assertEquals("WiFiZone-CBD", active.get(0).getSsid());
        assertEquals("cbd-secure-2024", active.get(0).getPassword());
        assertEquals("WPA/WPA2 PSK", active.get(0).getSecurity());
        assertTrue(active.get(0).isActive());
    }

    @Test
    public void outsideEveryAreaTheNationwidePolicyApplies() throws Exception {
        // A point outside every defined area falls back to the nationwide policy.
        AppUtils.setCurrentLocation(new LatLng(-18.9700, 32.6700));
        assertTrue(pull(() -> prefs.getString("ACTIVECONNECTION").length() > 0, 15000));
        assertEquals("WiFiZone", prefs.getString("ACTIVECONNECTION"));
        assertEquals("Nationwide", prefs.getString("ACTIVEPROFILE"));
    }

    @Test
    public void andsfDisabledSendsNothing() throws Exception {
        prefs.putBoolean("ANDSF_ISENABLE", false);
        pull(() -> false, 1000);
        prefs.putBoolean("ANDSF_ISENABLE", true);
        // Either switch turns the pull off: the ANDSF_ISENABLE boolean or the isANDSFEnabled
        // string "false".
        prefs.putString("isANDSFEnabled", "false");
        pull(() -> false, 1000);
        assertEquals(pullsBefore, AndsfPolicyServer.pulls.get());
        assertEquals("", prefs.getString("ACTIVECONNECTION"));
    }

    @Test
    public void aMissingServerUrlIsReported() throws Exception {
        // An empty server URL is caught before any request: the toast shows and the counter stays
        // unchanged.
        prefs.putString("andsf_server_url", "");
        String expected = screen.getString(R.string.andsf_server_notvalid);
        pull(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertEquals(pullsBefore, AndsfPolicyServer.pulls.get());
    }
}

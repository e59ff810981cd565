/*
 * Tests the Wi-Fi range check and connection against the platform WifiManager as Robolectric
 * shadows it. checkInRange and connect build a ScanResultReceiver and a ConnectTask directly.
 * Listener records the in-range answers and the statuses, and its latch marks the first status. A
 * range check runs synchronously: a result is set on the shadow, the receiver is registered, and
 * startScan plus an idle delivers the broadcast. A connection runs on a new thread, so tests poll
 * the shadow or wait on the latch, idling the main looper meanwhile.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.welnolio.easyconnect.wispr.WISPrLoggerService;
import com.welnolio.wifi.pojo.PojoConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hotspot API's range check and connection, through the platform's Wi-Fi service. Under the
 * bundled licence type WiFiConnector refuses, so the tests start the work behind its check as it hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiConnectorTest {
    private Application app;
    private WifiManager wifi;
    /**
     * JUnit makes a new test object for each method, so each test gets a fresh listener and sees
     * no answers from another test.
     */
    private final Listener listener = new Listener();

    static class Listener implements WiFiConnectionListener {
        final List<Boolean> inRange = new ArrayList<Boolean>();
        /**
         * Statuses may arrive from the thread that connect starts, so this list is synchronized;
         * in-range answers come during idles on the test thread.
         */
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Counts down on the first status only; later statuses still land in the list, which is
         * how tests check that exactly one arrived.
         */
        final CountDownLatch status = new CountDownLatch(1);

        /** Runs the main thread until the status arrives or the time is up. */
        boolean awaitStatus(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            // Waiting in 20 ms slices and idling between them lets a status posted to the main
            // looper arrive; a status sent from another thread releases the latch without an idle.
            while (!status.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The latch, not the clock, decides the result, so a status that lands in the last
            // slice still counts.
            return status.getCount() == 0;
        }

        @Override
        public void onWiFiInRange(boolean in) {
            inRange.add(in);
        }

        @Override
        public void onConnectionStatus(String s) {
            statuses.add(s);
            status.countDown();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each test starts with Wi-Fi off; the tests that need it on must turn it on themselves.
        wifi.setWifiEnabled(false);
    }

    private void scanSees(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
    }

    private static PojoConnection connection(String ssid, String security, String password) {
        PojoConnection c = new PojoConnection();
        c.setSsid(ssid);
        c.setSecurity(security);
        c.setPassword(password);
        return c;
    }

    /** The range check behind the licence check, as checkWiFiInRange hands it on. */
    private void checkInRange(String ssid) {
        WiFiConnector owner = new WiFiConnector(listener);
        owner.scanReceiver = new ScanResultReceiver(owner, wifi, ssid, listener);
        app.registerReceiver(owner.scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // startScan on the shadow leads to a scan-results broadcast, and the idle delivers it on
        // the main looper, so the answer is in before this method returns.
        wifi.startScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The connection behind the licence check, as connectToWiFi hands it on. */
    private void connect(PojoConnection connection, boolean keepWifiOn, boolean deleteAfterWifiOff) {
        // The task runs on its own thread, so this method returns at once and the test must wait
        // for the outcome.
        new Thread(new ConnectTask(new WiFiConnector(listener), connection, app, deleteAfterWifiOff, listener, keepWifiOn)).start();
    }

    @Test
    public void inRangeAnswersOnce() {
        scanSees("WiFiZone");
        checkInRange("WiFiZone");
        assertEquals(Collections.singletonList(true), listener.inRange);
        // the receiver is gone: a later scan result is not answered again
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.inRange.size());
    }

    @Test
    public void notInRange() {
        scanSees("SomeoneElse");
        checkInRange("WiFiZone");
        assertEquals(Collections.singletonList(false), listener.inRange);
    }

    @Test
    public void connectAddsTheNetworkJoinsItAndStartsTheLogin() throws Exception {
        // These two values are expected to come back as the login service's username and password
        // extras.
        AppConfig.getInstance().getPreferences().putString("userIdentity", "100001");
        AppConfig.getInstance().getPreferences().putString("SecretKey", "key-1");
        wifi.setWifiEnabled(true);
        connect(connection("WiFiZone-CBD", "WPA/WPA2 PSK", "cbd-secure-2024"), false, true);
        // the platform joins the network the app enabled and reconnected to
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(wifi).getLastEnabledNetwork() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The enabled network's id picks the added entry out of the configured list; SSID and key
        // are held in double quotes, the form WifiConfiguration uses for text values.
        int id = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration added = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.networkId == id) {
                added = c;
            }
        }
        assertEquals("\"WiFiZone-CBD\"", added.SSID);
        assertEquals("\"cbd-secure-2024\"", added.preSharedKey);

        assertTrue(listener.awaitStatus(20000));
        assertEquals(Collections.singletonList("CONNECTED"), listener.statuses);
        PreferenceStore prefs = AppConfig.getInstance().getPreferences();
        assertEquals("WiFiZone-CBD", prefs.getString("SSIDNAME"));
        // NETWORKID must equal the id the platform gave the network, and DELETE_AFTER_WIFI_OFF
        // mirrors the deleteAfterWifiOff argument, passed as true.
        assertEquals(id, prefs.getInt("NETWORKID"));
        assertTrue(prefs.getBoolean("DELETE_AFTER_WIFI_OFF"));
        // Only the first started service is looked at, so the login is expected to be the first
        // service the connection starts.
        Intent login = shadowOf(app).getNextStartedService();
        assertEquals(WISPrLoggerService.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLogin", false));
        assertEquals("100001", login.getStringExtra("username"));
        assertEquals("key-1", login.getStringExtra("password"));
    }

    @Test
    public void aKeyThePlatformCannotTakeFailsAndTurnsWifiOff() throws Exception {
        wifi.setWifiEnabled(true);
        // A five-character key is shorter than the 8-character minimum for a WPA passphrase, so
        // the add is expected to fail; with keepWifiOn false, Wi-Fi is then expected off and no
        // network left.
        connect(connection("WiFiZone", "WPA/WPA2 PSK", "short"), false, false);
        assertTrue(listener.awaitStatus(20000));
        assertEquals(Collections.singletonList("NOTCONNECTED"), listener.statuses);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void aRefusedAddKeepsWifiOnWhenAsked() throws Exception {
        wifi.setWifiEnabled(true);
        // The shadow refuses the add even for an open network; with keepWifiOn true, Wi-Fi is
        // expected to stay on and no login service to start.
        shadowOf(wifi).setAddNetworkFailure();
        connect(connection("WiFiZone", "Open", null), true, false);
        assertTrue(listener.awaitStatus(20000));
        assertEquals(Collections.singletonList("NOTCONNECTED"), listener.statuses);
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theBundledLicenceTypeRefusesTheConnectorsApi() throws Exception {
        scanSees("WiFiZone");
        try {
            // The range check is expected to throw with exactly this message; catching Exception
            // accepts any exception type carrying it.
            new WiFiConnector(listener).checkWiFiInRange(listener, "WiFiZone");
            fail("the range check ran without a licence");
        } catch (Exception refused) {
            assertEquals("Application ID is not Valid", refused.getMessage());
        }
        // connectToWiFi is not expected to throw; its refusal shows as no status within 500 ms, no
        // in-range answer and no configured network.
        new WiFiConnector(listener).connectToWiFi(app, connection("WiFiZone", "Open", null), listener, false, false);
        assertFalse(listener.awaitStatus(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.inRange.isEmpty());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }
}

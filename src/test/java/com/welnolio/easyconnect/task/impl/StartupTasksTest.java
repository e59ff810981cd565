/*
 * Exercises the background counters and settings that startup tasks keep in the shared preference
 * store. Time is advanced with the main looper's idleFor, and traffic totals are set through
 * ShadowTrafficStats. setUp switches Wi-Fi on so the tasks see a live connection. Assertions cover
 * session start values, per-session deltas, periodic SSID reads until cancellation, and the server
 * version copied into upgrade settings.
 */
package com.welnolio.easyconnect.task.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.PreferenceStore;
import unnamed.UpdateCheckTask;
import unnamed.UsageTracker;
import unnamed.WifiScanCanceller;

/** The startup tasks EliteConnect starts, and what they put in the counters and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartupTasksTest {
    private PreferenceStore prefs;
    private WifiManager wifi;

    @Before
    public void setUp() {
        // Preferences are the only channel between the tasks and these assertions.
        prefs = AppConfig.getInstance().getPreferences();
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void appStartCountsTheSessionsTimeAndData() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(500000);
        ShadowTrafficStats.setTotalTxBytes(100000);
        // the counting tasks started by EliteConnect.onCreate pick the session up once it is zeroed
        for (int i = 0; i < 250 && prefs.getLong("TIMEATSTARTUP") == 0; i++) {
            idle(1);
            Thread.sleep(20);
        }
        long start = prefs.getLong("TIMEATSTARTUP");
        assertNotEquals(0, start);
        // The baseline is rx + tx: 500000 + 100000 = 600000; the download baseline is rx alone.
        assertEquals(600000, prefs.getLong("DATAUSAGEATSTARTUP"));
        assertEquals(500000, prefs.getLong("DOWNLOADDATAATSTARTUP"));

        // Adds 8192 rx bytes and 2048 tx bytes past the baseline, so the next tick should report
        // those deltas.
        ShadowTrafficStats.setTotalRxBytes(500000 + 8192);
        ShadowTrafficStats.setTotalTxBytes(100000 + 2048);
        idle(1);
        assertEquals(8192, prefs.getLong("CURRENTWIFIDOWNLOADDATA"));
        assertEquals(2048, prefs.getLong("CURRENTWIFIUPLOADDATA"));
        // (8192 + 2048) / 1024 = 10, so CURRENTDATAUSAGE is expected in kilobytes.
        assertEquals(10, prefs.getLong("CURRENTDATAUSAGE"));
        // A running session must not retake its start time.
        assertEquals(start, prefs.getLong("TIMEATSTARTUP"));
        assertTrue(prefs.getLong("CURRENTUSEDTIME") >= 0);
        assertFalse(prefs.getString("FULLSTARTUPTIME").isEmpty());
    }

    @Test
    public void wifiScanReadsTheCurrentConnectionEachIntervalUntilCancelled() {
        // An interval of 1 is expected to give one read per 60 s of looper time: the change to
        // OtherNet is seen after 60 s, not after 30 s.
        prefs.putInt("WIFISCANINTERVAL", 1);
        new StartupTaskWifiScan().start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CafeNet");
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        idle(60);
        assertEquals("CafeNet", prefs.getString("get_last_connection_ssid"));
        shadowOf(info).setSSID("OtherNet");
        idle(30);
        assertEquals("CafeNet", UsageTracker.getInstance().getSsid());
        idle(30);
        assertEquals("OtherNet", UsageTracker.getInstance().getSsid());
        assertTrue(UsageTracker.getInstance().isConnected());

        // After cancelling, 120 s pass without ThirdNet being recorded.
        new WifiScanCanceller().cancel();
        shadowOf(info).setSSID("ThirdNet");
        idle(120);
        assertEquals("OtherNet", prefs.getString("get_last_connection_ssid"));
    }

    @Test
    public void serverVersionReachesTheDashboardsUpgradeSettings() {
        // VERSION_ALREADYUPDATED starts true so the test can see the check reset it when the
        // server reports a version.
        prefs.putBoolean("VERSION_ALREADYUPDATED", true);
        AppUtils.saveConfig(Collections.singletonMap("androidVersion", "2.0"));
        new UpdateCheckTask().execute();
        assertEquals("2.0", prefs.getString("VERSION_NEW_FROM_SERVER"));
        assertFalse(prefs.getBoolean("VERSION_ALREADYUPDATED"));
    }
}

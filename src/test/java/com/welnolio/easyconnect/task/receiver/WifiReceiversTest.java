/*
 * Delivers the platform broadcasts the manifest registers for, namely Wi-Fi state changes, screen
 * unlock, the notification alarm and incoming SMS, and checks what the receivers leave behind.
 * setUp stores a profile "Home" whose connection HomeNet is set as active, and it marks
 * EliteConnect not ready. Each test then changes the shadow Wi-Fi, activity, alarm and telephony
 * state and idles the main looper so the broadcast is handled. Results are read from preferences,
 * UsageTracker, started activities, toasts, configured networks and the database's report table.
 */
package com.welnolio.easyconnect.task.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.easyconnect.database.pojo.PojoProfile;
import com.welnolio.wifi.pojo.PojoConnection;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.PreferenceStore;
import unnamed.UsageTracker;
import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.StartExample;
import zw.co.econet.wifizone.ui.Dashboard;
import zw.co.econet.wifizone.ui.PopupAskForConnection;

/** The background receivers, as the platform delivers their broadcasts to the manifest's entries. */
@RunWith(RobolectricTestRunner.class)
public class WifiReceiversTest {
    /**
     * Uses the same device id as StartExample, so code started through StartExample sees a
     * matching IMEI.
     */
    private static final String IMEI = StartExample.DEVICE_ID;
    private Application app;
    private PreferenceStore prefs;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppConfig.getInstance().getPreferences();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        prefs.putString("imei", IMEI);
        prefs.putString("DashboardActivityName", Dashboard.class.getName());
        PojoConnection home = new PojoConnection();
        home.setSsid("HomeNet");
        PojoProfile profile = new PojoProfile();
        profile.setName("Home");
        AppDatabase.getInstance().open();
        AppDatabase.getInstance().insertProfile(profile);
        AppDatabase.getInstance().insertConnection(home, "Home");
        AppDatabase.getInstance().close();
        prefs.putString("ACTIVECONNECTION", "HomeNet");
        prefs.putString("ACTIVEPROFILE", "Home");
        // Not-ready state, so the receivers take their own path instead of depending on a finished
        // startup.
        EliteConnect.getInstance().setReady(false);
    }

    private void wifiChanged(int previous) {
        // The previous state is the only extra added; the current state comes from the shadow
        // WifiManager, which each test sets before calling this.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fakes a single running task whose top activity lives in pkg; the receiver uses this to
     * decide whether the app is already in front.
     */
    private void onTop(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void wifiTurnedOnStartsASessionAndOpensTheDashboard() {
        prefs.putBoolean("ISON", true);
        prefs.putBoolean("AUTOSTART", true);
        prefs.putLong("TIMEATSTARTUP", 1234);
        prefs.putLong("CURRENTDATAUSAGE", 70);
        wifi.setWifiEnabled(true);
        onTop("com.android.launcher");
        wifiChanged(WifiManager.WIFI_STATE_DISABLED);
        // With ISON and AUTOSTART set and a launcher on top, the receiver starts a new session:
        // the start time is retaken and session usage is zeroed.
        assertNotEquals(1234, prefs.getLong("TIMEATSTARTUP"));
        assertEquals(0, prefs.getLong("CURRENTDATAUSAGE"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals("WIFILAUNCHED", started.getStringExtra("WIFILAUNCHED"));
        assertTrue(UsageTracker.getInstance().isConnected());
        assertEquals("HomeNet", UsageTracker.getInstance().getSsid());

        // When the app itself is on top, the same broadcast must not launch the dashboard a second
        // time.
        onTop(app.getPackageName());
        wifiChanged(WifiManager.WIFI_STATE_DISABLED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wifiTurnedOnWithoutTheSettingKeepsTheSession() {
        prefs.putLong("TIMEATSTARTUP", 1234);
        wifi.setWifiEnabled(true);
        // Without ISON/AUTOSTART, switching Wi-Fi on leaves the session start untouched and opens
        // nothing, but the tracker still marks the device connected.
        wifiChanged(WifiManager.WIFI_STATE_DISABLED);
        assertEquals(1234, prefs.getLong("TIMEATSTARTUP"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(UsageTracker.getInstance().isConnected());
    }

    @Test
    public void wifiTurnedOffStoresTheSessionAndAddsItToTheTotals() {
        WifiConfiguration config = new WifiConfiguration();
        // The quoted SSID matches how the platform stores configured names; its network id is
        // saved as NETWORKID so the receiver can remove that network.
        config.SSID = "\"HomeNet\"";
        int networkId = wifi.addNetwork(config);
        prefs.putInt("NETWORKID", networkId);
        prefs.putString("get_last_connection_ssid", "OtherNet");
        prefs.putString("FULLSTARTUPTIME", "Tue Dec 15 10:00:00 UTC 2026");
        prefs.putLong("CURRENTUSEDTIME", 60000);
        prefs.putLong("CURRENTDATAUSAGE", 300);
        prefs.putLong("CURRENTWIFIUPLOADDATA", 100000);
        prefs.putLong("CURRENTWIFIDOWNLOADDATA", 207200);
        prefs.putLong("TOTALUSEDTIME", 1000);
        prefs.putLong("TOTALAPPLICATIONDATAUSAGE", 50);
        wifi.setWifiEnabled(false);
        wifiChanged(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(UsageTracker.getInstance().isConnected());
        // Totals add the session: 1000 + 60000 = 61000 ms of time and 50 + 300 = 350 of data.
        assertEquals(61000, prefs.getLong("TOTALUSEDTIME"));
        assertEquals(350, prefs.getLong("TOTALAPPLICATIONDATAUSAGE"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        // Reads the report table directly to check the stored start time, upload, download and
        // total, in that column order.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AppDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            assertEquals("Tue Dec 15 10:00:00 UTC 2026,100000,207200,300", DatabaseUtils.stringForQuery(db,
                    "SELECT start_time || ',' || upload || ',' || download || ',' || total FROM report", null));
        }
    }

    @Test
    public void wifiLostOnTheLastNetworkWaitsWithoutHoldingTheReceiver() {
        // Here the last network is the active one, HomeNet, which leads the receiver to defer the
        // accounting instead of doing it at once.
        prefs.putString("get_last_connection_ssid", "HomeNet"); // the network the session ran on
        prefs.putLong("CURRENTUSEDTIME", 60000);
        prefs.putLong("TOTALUSEDTIME", 1000);
        wifi.setWifiEnabled(false);
        long start = System.currentTimeMillis();
        wifiChanged(WifiManager.WIFI_STATE_ENABLED);
        // onReceive must return within 10 s, so the wait must not block the receiver thread.
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals(1000, prefs.getLong("TOTALUSEDTIME"));
        // 30 s of looper time lets the deferred step add the session: 1000 + 60000 = 61000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(61000, prefs.getLong("TOTALUSEDTIME"));
    }

    /**
     * Arms the unlock check with two notifications left. Each SSID in inRange becomes a scan
     * result at the given level; when none are given, only HomeNet is used.
     */
    private void unlockWith(int level, boolean notifications, String... inRange) {
        prefs.putBoolean("HANDLESCREENLOCK", true);
        prefs.putInt("NumberOfNotification", 2);
        prefs.putBoolean("isCheckedWifiNotification", notifications);
        wifi.setWifiEnabled(true);
        List<ScanResult> results = new ArrayList<>();
        // Scan result order follows the arguments, which lets a test check that the choice does
        // not follow scan order.
        for (String ssid : inRange.length == 0 ? new String[] {"HomeNet"} : inRange) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            result.level = level;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        unlock();
    }

    /** As the platform delivers USER_PRESENT: to a new receiver (Robolectric keeps one made before the app started). */
    private void unlock() {
        new ScreenUnlockReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
    }

    @Test
    public void unlockWithAProfileNetworkInRangeAsksToConnect() throws Exception {
        // Runs the app's start path so the prompt activity name is stored before the unlock.
        StartExample.start(); // Splash names the connection prompt
        unlockWith(-50, false);
        // With notifications turned off, neither the count nor the activity stack changes.
        assertEquals(2, prefs.getInt("NumberOfNotification"));
        assertNull(shadowOf(app).getNextStartedActivity());
        unlockWith(-50, true);
        assertEquals("HomeNet", prefs.getString("NETWORKTONOTIFY"));
        // One prompt uses up one notification (2 → 1) and clears HANDLESCREENLOCK until the alarm
        // sets it again.
        assertEquals(1, prefs.getInt("NumberOfNotification"));
        assertFalse(prefs.getBoolean("HANDLESCREENLOCK"));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupAskForConnection.class.getName(), prompt.getComponent().getClassName());
        assertTrue(wifi.isWifiEnabled());

        // Builds the prompt from the very intent the receiver started, so NETWORKTONOTIFY is what
        // its message and OK button read.
        PopupAskForConnection popup = Robolectric.buildActivity(PopupAskForConnection.class, prompt).setup().get();
        assertEquals(popup.getString(R.string.connect_prompt, "HomeNet"), ((TextView) popup.findViewById(R.id.message)).getText().toString());
        popup.findViewById(R.id.popup_ok).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(wifi.getConfiguredNetworks().isEmpty()); // the connector refuses under the bundled licence
    }

    @Test
    public void unlockPromptsOnceForTheFirstProfileNetworkInRange() {
        prefs.putString("PopupAskForConnectionActivityName", PopupAskForConnection.class.getName());
        AppDatabase.getInstance().open();
        for (String ssid : new String[] {"CafeNet", "ParkNet"}) {
            PojoConnection network = new PojoConnection();
            network.setSsid(ssid);
            AppDatabase.getInstance().insertConnection(network, "Home");
        }
        AppDatabase.getInstance().close();
        // ParkNet is listed first in the scan, yet CafeNet is picked because it comes before
        // ParkNet in the profile.
        unlockWith(-50, true, "ParkNet", "CafeNet"); // HomeNet, the profile's first network, is out of range
        assertEquals("CafeNet", prefs.getString("NETWORKTONOTIFY"));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // Only one prompt may be started per unlock.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void unlockWithTooWeakASignalShowsTheSignalMessage() {
        prefs.putBoolean("ISSIGNALASSISTANCE", true);
        prefs.putInt("REQUIREDSIGNALLEVEL", 30);
        // A level of -80 against REQUIREDSIGNALLEVEL 30 with signal assistance on takes the
        // weak-signal branch: a toast appears, the count stays at 2 and Wi-Fi ends up off.
        unlockWith(-80, true);
        assertEquals("The signal of HomeNet is too weak to connect.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("NumberOfNotification"));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void notificationAlarmRearmsTheUnlockPrompt() {
        prefs.putInt("NOTIFICATIONINTERVAL", 15);
        new NotificationReceiver().startAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // NOTIFICATIONINTERVAL is in minutes: 15 × 60 × 1000 = 900000 ms between alarms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the alarm sets HANDLESCREENLOCK again, so the next unlock can prompt.
        assertTrue(prefs.getBoolean("HANDLESCREENLOCK"));
    }

    /** A GSM SMS-DELIVER PDU from 1234 with the text in the 7-bit alphabet. */
    private static byte[] pdu(String text) {
        // Header bytes are copied as listed; the last one is the text length in characters.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int x : new int[] {0x00, 0x04, 4, 0x81, 0x21, 0x43, 0, 0, 0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00, text.length()}) {
            b.write(x);
        }
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            // Packs 7-bit characters LSB first: each character is shifted in above the bits still
            // pending, and every full byte is written out. Example "Hi": 0x48 waits as 7 bits,
            // then 0x69 << 7 is added, giving 0x34C8; 0xC8 is written and 6 bits (0x34) remain.
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) {
                b.write(acc & 0xff);
            }
        }
        // Leftover bits become a final partial byte; for "Hi" that is 0x34.
        if (bits > 0) {
            b.write(acc & 0xff);
        }
        return b.toByteArray();
    }

    private String codeOf(String text) {
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] {pdu(text)}));
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast must be the app's otpAction carrying the full message text, so the
        // receiver re-broadcast the SMS.
        Intent out = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("otpAction", out.getAction());
        assertEquals(text, out.getStringExtra("otpVerificationCode"));
        return prefs.getString("otpVerificationCode");
    }

    @Test
    public void smsCodeIsStoredFromEachMessageForm() {
        assertEquals("4821", codeOf("Your WiFi PIN is 4821. Use it to log in."));
        assertEquals("7390", codeOf("Welcome. Your OTP is 7390 for Wi-Fi"));
        assertEquals("5566", codeOf("5566 is your WiFi UAE PIN."));
        // A message with no digit code leaves the previous code (5566) in place.
        assertEquals("5566", codeOf("Welcome to Wi-Fi Zone"));
    }
}

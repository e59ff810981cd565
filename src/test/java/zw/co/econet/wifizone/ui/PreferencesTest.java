/*
 * Drives the Preferences screen and the picker screens its rows open, passing each picker's result
 * back the way the platform would. open taps a row, checks the request code of the intent that was
 * started, builds that picker from the same intent and remembers the intent in asked. answer then
 * hands the picker's result back to Preferences for that intent, so the two must be called in that
 * order. Results land in the shared PreferenceStore and in the row labels, alarms and looper tasks
 * that the tests read afterwards. The sync and mobile-number tests first register a subscriber
 * directly with StubServer, and waitFor polls until their network replies have been handled.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.PreferenceStore;
import zw.co.econet.wifizone.R;

/** Preferences and its setting screens: each row's result path, alarm, scan, sync. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * The same store the app writes, so values saved by the screens can be read back here.
     */
    private PreferenceStore prefs;
    private Preferences screen;
    /**
     * Set by open and read by answer; receiveResult pairs the result with this request, so it must
     * be the intent of the picker being answered.
     */
    private Intent asked;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        prefs = AppConfig.getInstance().getPreferences();
        screen = Robolectric.buildActivity(Preferences.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds, idling the main looper so replies posted
        // from worker threads get handled.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the row, opens the screen it asks for, and checks its request code. */
    private <T extends Activity> T open(int rowId, Class<T> type, int requestCode) {
        screen.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        // Each row uses its own code (20, 50, 60, 30 or 40 in these tests), and receiveResult
        // later delivers it to Preferences together with the picker's answer.
        assertEquals(requestCode, next.requestCode);
        asked = next.intent;
        // Built from the started intent so the picker sees whatever extras Preferences put into
        // it.
        return Robolectric.buildActivity(type, asked).setup().get();
    }

    /** The picker's answer handed back to Preferences, as the platform does. */
    private void answer(Activity picker) {
        // A picker that stayed open or set no RESULT_OK fails here, before anything is delivered.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result intent to Preferences' onActivityResult, under the request
        // code recorded for asked.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private String label(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scanIntervalIsCheckedAgainstItsLimitAndRestartsOrCancelsTheScan() {
        WifiScanIntervalSetting picker = open(R.id.preferences_scan_row, WifiScanIntervalSetting.class, 20);
        EditText input = picker.findViewById(R.id.wifi_scan_interval);
        input.setText("61"); // config wifi_scan_interval=60
        picker.findViewById(R.id.wifi_scan_save_button).performClick();
        // After 61 the picker is still open, so a value above the limit is neither saved nor
        // returned.
        assertFalse(picker.isFinishing());
        // The toast appends the configured limit after a space, here " 60".
        assertEquals(picker.getString(R.string.scan_interval_limit) + " 60", ShadowToast.getTextOfLatestToast());
        input.setText("15");
        picker.findViewById(R.id.wifi_scan_save_button).performClick();

        ((CheckBox) screen.findViewById(R.id.preferences_scan_checkbox)).setChecked(true);
        // The box was checked just before, so the result path sees scanning on and schedules the
        // next scan.
        answer(picker);
        assertEquals(15, prefs.getInt("WIFISCANINTERVAL"));
        assertEquals("Scan every 15 minutes.", label(R.id.preferences_scan_label));
        // Fifteen minutes is 15 × 60 × 1000 = 900000 ms after now on the uptime clock, which is
        // when the scan task is due.
        Duration scanAt = Duration.ofMillis(SystemClock.uptimeMillis() + 15 * 60 * 1000);
        assertEquals(scanAt, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());

        screen.findViewById(R.id.preferences_scan_checkbox).performClick(); // unchecks
        // The click stores the flag as false and changes what the looper has scheduled last, so
        // the 15-minute scan is no longer the latest task.
        assertFalse(prefs.getBoolean("isCheckedWifiScanInterval"));
        assertNotEquals(scanAt, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }

    @Test
    public void dataUsageTimeoutOverTheLimitStaysAndAGoodOneIsStoredAndConfirmed() {
        DataUsageTimeoutSetting picker = open(R.id.preferences_data_usage_row, DataUsageTimeoutSetting.class, 50);
        EditText input = picker.findViewById(R.id.set_timeout_input);
        input.setText("61"); // config data_usage_timeout=60
        picker.findViewById(R.id.set_timeout_save).performClick();
        assertFalse(picker.isFinishing());
        // The same check as the scan picker, with its own label and " 60" appended.
        assertEquals(picker.getString(R.string.set_data_timeout_exceed_label) + " 60", ShadowToast.getTextOfLatestToast());
        input.setText("30");
        picker.findViewById(R.id.set_timeout_save).performClick();
        // 30 is within the limit, so the picker finished with RESULT_OK and its result can be
        // handed over.
        answer(picker);
        assertEquals(30, prefs.getInt("DATAUSAGETIMEOUT"));
        // Storing the timeout also opens a confirmation dialog on the Preferences screen, and its
        // OK button closes it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.data_usage_timeout_saved),
                ((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString());
        confirm.findViewById(R.id.confirm_dialog_ok_button).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void notificationSettingsSetTheAlarmAndTheBoxCancelsIt() {
        WifiNotificationSettings picker = open(R.id.preferences_notification_row, WifiNotificationSettings.class, 60);
        ((EditText) picker.findViewById(R.id.notification_interval_input)).setText("15");
        EditText count = picker.findViewById(R.id.notification_count_input);
        count.setText("11"); // config numberofnotification=10
        picker.findViewById(R.id.notification_save_button).performClick();
        assertFalse(picker.isFinishing());
        // Unlike the other pickers, the count limit is appended without a space, giving the label
        // followed by "10".
        assertEquals(picker.getString(R.string.count_limit) + "10", ShadowToast.getTextOfLatestToast());
        count.setText("3");
        // Both the interval and a count of 3 are within limits, so this save finishes the picker.
        picker.findViewById(R.id.notification_save_button).performClick();

        ((CheckBox) screen.findViewById(R.id.preferences_notification_checkbox)).setChecked(true);
        // With the box already checked, the result sets one repeating alarm.
        answer(picker);
        assertEquals(15, prefs.getInt("NOTIFICATIONINTERVAL"));
        assertEquals(3, prefs.getInt("NumberOfNotification"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The repeat interval is the 15 minutes entered: 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000L, alarms.getScheduledAlarms().get(0).getIntervalMs());

        screen.findViewById(R.id.preferences_notification_checkbox).performClick(); // unchecks
        // Unchecking cancels the alarm outright, leaving none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(prefs.getBoolean("isCheckedWifiNotification"));
        screen.findViewById(R.id.preferences_notification_checkbox).performClick(); // checks again
        // Checking again schedules exactly one alarm, not a second one beside an old alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(prefs.getBoolean("isCheckedWifiNotification"));
    }

    @Test
    public void seekBarScreensStoreTheirValueAndRelabelTheRow() {
        SetSignalAssistance signal = open(R.id.preferences_signal_row, SetSignalAssistance.class, 30);
        ((SeekBar) signal.findViewById(R.id.signal_seekbar)).setProgress(40);
        signal.findViewById(R.id.signal_done_button).performClick();
        answer(signal);
        assertEquals(40, prefs.getInt("REQUIREDSIGNALLEVEL"));
        // The label joins the level and "Tap to change." with no space between them.
        assertEquals("Required signal level 40Tap to change.", label(R.id.preferences_signal_label));
        // Done without a move keeps the stored level
        signal = open(R.id.preferences_signal_row, SetSignalAssistance.class, 30);
        // No answer is passed back this time, and the stored level is still 40 after Done.
        signal.findViewById(R.id.signal_done_button).performClick();
        assertEquals(40, prefs.getInt("REQUIREDSIGNALLEVEL"));

        SetBatteryThreshold battery = open(R.id.preferences_battery_row, SetBatteryThreshold.class, 40);
        ((SeekBar) battery.findViewById(R.id.battery_seekbar)).setProgress(20);
        battery.findViewById(R.id.battery_done_button).performClick();
        answer(battery);
        assertEquals(20, prefs.getInt("PROGRESS_BATTERY"));
        // The battery label keeps the spacing the screen builds, " % ." included.
        assertEquals("Stop Wi-Fi below 20 % .Tap to change.", label(R.id.preferences_battery_label));
    }

    /** A subscriber the stand-in backend knows, as registration leaves it in the settings. */
    private JsonObject register(String imei) throws Exception {
        // Posts straight to the backend port of StubServer, without going through the app's
        // registration screens.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.BACKEND_PORT + "/registerUserProfile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The body carries only an IMEI and a first name; each test passes a different IMEI.
            out.write(("{\"imei\":\"" + imei + "\",\"firstName\":\"Tendai\"}").getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes Scanner return the whole reply as one token, and the data
            // is read from "responceData", the key the reply uses.
            JsonObject data = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getAsJsonObject().getAsJsonObject("responceData");
            prefs.putString("SecretKey", data.get("SecretKey").getAsString());
            prefs.putString("userIdentity", data.get("userIdentity").getAsString());
            return data;
        }
    }

    @Test
    public void wifiBoxTurnsWifiOnOrOffAndSaysSo() {
        WifiManager wifi = (WifiManager) screen.getSystemService(Context.WIFI_SERVICE);
        CheckBox box = screen.findViewById(R.id.preferences_wifi_checkbox);
        // Starting the box from the current Wi-Fi state makes the click toggle both, whichever
        // state the shadow starts in.
        box.setChecked(wifi.isWifiEnabled());
        box.performClick();
        // After the click, the box and the Wi-Fi state agree, and the status label names that
        // state.
        assertEquals(box.isChecked(), wifi.isWifiEnabled());
        assertEquals(screen.getString(box.isChecked() ? R.string.preferences_wifi_on : R.string.preferences_wifi_off),
                label(R.id.preferences_wifi_status));
    }

    @Test
    public void syncRefreshesTheLocationTableFromTheBackend() throws Exception {
        // Registering first gives the sync request a subscriber that the backend knows.
        register("355000000000701");
        screen.findViewById(R.id.preferences_sync_button).performClick();
        String done = screen.getString(R.string.location_sync_done);
        // The done toast marks the end of the sync, so the table is read only after the reply has
        // been handled.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        AppDatabase db = AppDatabase.getInstance();
        db.open();
        // Six rows are in the table after the sync.
        assertEquals(6, db.getLocations().size());
        db.close();

        // With no active network, the click shows the no-network toast at once, so no waiting is
        // needed.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.preferences_sync_button).performClick();
        assertEquals(screen.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newMobileNumberIsSentAndTheRepliedIdentityStored() throws Exception {
        JsonObject subscriber = register("355000000000702");
        // Opens an AlertDialog whose content view is the number input.
        screen.findViewById(R.id.preferences_mobile_number_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("263771234567");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String updated = screen.getString(R.string.mobile_number_updated);
        // Waiting for the updated toast makes sure the server's reply was handled before the store
        // is read.
        waitFor(() -> updated.equals(ShadowToast.getTextOfLatestToast()));
        String identity = subscriber.get("userIdentity").getAsString();
        // The identity stays the one that registration returned; only the number changes.
        assertEquals(identity, prefs.getString("userIdentity"));
        assertEquals("263771234567", prefs.getString("msisdn"));
        // StubServer now holds the new number under that identity, so the request reached the
        // backend.
        assertEquals("263771234567", StubServer.subscriber(identity).get("msisdn").getAsString());
    }
}

/*
 * Exercises Dashboard under Robolectric, setting its inputs through the shared PreferenceStore,
 * the UsageTracker singleton and the shadowed telephony and Wi-Fi services. setUp marks the
 * version as already updated, so no version dialog covers the screen, and turns Wi-Fi on. start
 * sets the activity up and idles the main looper so posted UI work has run. Values are read back
 * from the views by id and dialogs through ShadowDialog, so each test checks what the screen
 * shows. The version tests undo the setUp flag and reset ShadowDialog, so the latest dialog is the
 * one their own start showed.
 */
package zw.co.econet.wifizone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnolio.wifi.pojo.PojoConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.UsageTracker;
import zw.co.econet.wifizone.R;

/** Dashboard: figures, live status, notification popup, version dialog. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private PreferenceStore prefs;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = AppConfig.getInstance().getPreferences();
        prefs.putBoolean("VERSION_ALREADYUPDATED", true);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    private Dashboard start(Intent intent) {
        Dashboard d = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private String text(Dashboard d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void figuresComeFromStoredCountersAndRefreshEverySecond() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("econet wireless");
        // 3723000 ms is 1 h 2 min 3 s, shown as 01:02:03.
        prefs.putLong("CURRENTUSEDTIME", 3723000L);
        prefs.putBoolean("ISCONNECTED", true);
        prefs.putLong("TIMEATSTARTUP", System.currentTimeMillis() - 10000L);
        prefs.putLong("CURRENTWIFIDOWNLOADDATA", 250000L); // 2000 kbit over 10 s
        prefs.putLong("CURRENTWIFIUPLOADDATA", 0L);
        prefs.putLong("CURRENTDATAUSAGE", 300L);
        prefs.putLong("TOTALAPPLICATIONDATAUSAGE", 1200L);
        prefs.putBoolean("ISON", false);
        Dashboard d = start(new Intent(context, Dashboard.class));

        assertEquals("01:02:03", text(d, R.id.dashboard_used_time_value));
        String down = text(d, R.id.dashboard_downspeed_value); // 2000 kbit / the seconds since TIMEATSTARTUP
        // The range allows for the clock moving on before the reading: 2000 kbit over 10 s gives
        // 200, and even over up to 20 s the result stays above 100.
        assertTrue(down, down.endsWith(" kbps") && Integer.parseInt(down.split(" ")[0]) > 100
                && Integer.parseInt(down.split(" ")[0]) <= 200);
        assertEquals("0 kbps", text(d, R.id.dashboard_upspeed_value));
        // The operator name is shown with each word capitalised.
        assertEquals("Econet Wireless", text(d, R.id.dashboard_operator_value));
        // Both usage figures are the stored number followed by kb; with ISON false the app figure
        // is the stored total alone.
        assertEquals("300 kb", text(d, R.id.dashboard_data_usage_value));
        assertEquals("1200 kb", text(d, R.id.dashboard_app_data_usage_value));
        // Tapping the dashboard area opens the map screen.
        d.findViewById(R.id.dashboard).performClick();
        assertEquals(GoogelMapActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // the per-second refresh shows the session's usage added to the app's total, and the
        // placeholder speed once the session is no longer connected
        prefs.putBoolean("ISON", true);
        prefs.putBoolean("ISCONNECTED", false);
        prefs.putLong("CURRENTUSEDTIME", 7200000L);
        long end = System.currentTimeMillis() + 3000;
        // Polls until the one-second refresh has picked up 7200000 ms, that is 02:00:00, and gives
        // up after three seconds so the asserts below report the failure.
        while (!"02:00:00".equals(text(d, R.id.dashboard_used_time_value)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("02:00:00", text(d, R.id.dashboard_used_time_value));
        // With ISCONNECTED false the speed shows the 0.0 kbps placeholder, not a computed rate
        // such as the 0 kbps seen earlier.
        assertEquals("0.0 kbps", text(d, R.id.dashboard_downspeed_value));
        // 1500 is CURRENTDATAUSAGE 300 plus TOTALAPPLICATIONDATAUSAGE 1200, added now that ISON is
        // true.
        assertEquals("1500 kb", text(d, R.id.dashboard_app_data_usage_value));
    }

    @Test
    public void statusFollowsTheTracker() {
        Dashboard d = start(new Intent(context, Dashboard.class));
        PojoConnection c = new PojoConnection();
        c.setSsid("Econet-WiFi");
        c.setSecurity("WPA/WPA2 PSK");
        UsageTracker tracker = UsageTracker.getInstance();
        tracker.setConnection(c);
        tracker.setConnected(true);
        // save pushes the tracker's state to the open dashboard at once and writes ISCONNECTED,
        // which is read back below.
        tracker.save();
        assertEquals("Econet-WiFi", text(d, R.id.dashboard_username_label));
        assertEquals(d.getString(R.string.status_onlline), text(d, R.id.dashboard_status_label));
        assertTrue(prefs.getBoolean("ISCONNECTED"));

        tracker.setConnected(false);
        tracker.save();
        assertEquals(d.getString(R.string.status_offlline), text(d, R.id.dashboard_status_label));
        assertFalse(prefs.getBoolean("ISCONNECTED"));

        // SIM mode: SSID-SIM operator, online only while the system is on that SSID
        prefs.putString("SIM_Support", "true");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Econet");
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is quoted as the platform reports it, yet it must still match the connection's
        // unquoted SSID for the status to be online.
        shadowOf(info).setSSID("\"Econet-WiFi\"");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        c.setSecurity("EAP-SIM");
        tracker.setConnected(true);
        tracker.save();
        // SIM_Support is reset right after the save so it does not carry into later steps; the
        // labels were already set by the save.
        prefs.putString("SIM_Support", "false");
        // In SIM mode the label is the SSID, a hyphen and the SIM operator name.
        assertEquals("Econet-WiFi-Econet", text(d, R.id.dashboard_username_label));
        assertEquals(d.getString(R.string.status_onlline), text(d, R.id.dashboard_status_label));
        assertTrue(prefs.getBoolean("ISCONNECTED"));
        tracker.setConnection(null);
        tracker.save();
        // With no connection the status label is cleared rather than set to offline.
        assertEquals("", text(d, R.id.dashboard_status_label));

        // a destroyed dashboard is no longer told of changes
        ActivityController<Dashboard> gone = Robolectric.buildActivity(Dashboard.class).setup();
        // The label is recorded before destroy; a later save must leave it unchanged, which shows
        // the destroyed dashboard no longer listens to the tracker.
        String name = text(gone.get(), R.id.dashboard_username_label);
        gone.pause().stop().destroy();
        tracker.setConnection(c);
        tracker.save();
        assertEquals(name, text(gone.get(), R.id.dashboard_username_label));
    }

    @Test
    public void notificationPopupShowsOneLinePerPartAndOkClosesIt() {
        Intent intent = new Intent(context, Dashboard.class)
                .putExtra("notificationCount", "2").putExtra("notificationMessage", "Free Wi-Fi at Eastgate|Zone closes at 22:00");
        start(intent);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Free Wi-Fi at Eastgate\nZone closes at 22:00\n",
                ((TextView) popup.findViewById(R.id.notification_dialog_message)).getText().toString());
        // The cancel button is hidden, leaving OK as the only button that closes the popup.
        assertEquals(View.GONE, popup.findViewById(R.id.notification_dialog_cancel_button).getVisibility());
        popup.findViewById(R.id.notification_dialog_ok_button).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * One start with the given server version and force flag; after ShadowDialog.reset,
     * getLatestDialog returns null if this start showed no dialog.
     */
    private Dialog versionDialog(String serverVersion, String force) {
        ShadowDialog.reset();
        prefs.putBoolean("VERSION_ALREADYUPDATED", false);
        prefs.putString("VERSION_NEW_FROM_SERVER", serverVersion);
        prefs.putString("VERSION_FORCE_UPGRADE", force);
        prefs.putString("VERSION_FORCE_URL", "http://127.0.0.1:18080/app.apk");
        start(new Intent(context, Dashboard.class));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void versionDialogShowsOnlyForAnotherVersion() throws Exception {
        String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        // A server version equal to the installed versionName shows no dialog.
        assertNull(versionDialog(installed, ""));

        Dialog dialog = versionDialog("9.9", "");
        assertEquals(context.getString(R.string.version_upgradeMessage),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        Button cancel = dialog.findViewById(R.id.dialog_cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        // OK opens the stored VERSION_FORCE_URL in a view intent, and cancel then closes the
        // dialog.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:18080/app.apk", view.getDataString());
        cancel.performClick();
        assertFalse(dialog.isShowing());

        // A force flag of TRUE switches to the forced message and hides cancel, so the dialog
        // offers no way to skip the upgrade.
        dialog = versionDialog("9.9", "TRUE");
        assertEquals(context.getString(R.string.version_upgradeForceMessage),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel_button).getVisibility());
    }
}

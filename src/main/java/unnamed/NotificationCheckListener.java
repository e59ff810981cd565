/*
 * On each click, keeps the isCheckedWifiNotification setting and the alarm in step with the check
 * box.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.welnolio.easyconnect.task.receiver.NotificationReceiver;

import zw.co.econet.wifizone.ui.Preferences;

/**
 * Turns the periodic notification alarm on or off to match the check box, as WifiScanCheckListener
 * does for the scan: it starts only when a positive interval and count are stored.
 */
public class NotificationCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public NotificationCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    final PreferenceStore settings = Preferences.getSettings(preferences);
    if (((CheckBox) v).isChecked()) {
      // Unset keys read as 0, so the alarm cannot start until an interval and a count have been
      // saved; until then nothing is stored either.
      if (settings.getInt("NOTIFICATIONINTERVAL") > 0 && settings.getInt("NumberOfNotification") > 0) {
        settings.put("isCheckedWifiNotification", true);
        // Any earlier alarm is cancelled first, so only one repeating alarm stays armed.
        new NotificationCanceller().cancel();
        new NotificationReceiver().startAlarm();
      }
    } else {
      // Turning off always stores false and cancels, whatever the stored interval.
      settings.put("isCheckedWifiNotification", false);
      new NotificationCanceller().cancel();
    }
  }
}

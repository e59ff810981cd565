/*
 * Save handler for WifiNotificationSettings. It reads two upper limits from app settings, parses
 * the timeout and notification-count fields the user typed, and checks each against its limit. The
 * first failure shows a toast and leaves the screen open. When both pass, the values go back to
 * the caller as the extras "timeout" and "NumberOfNotification" with RESULT_OK, and the screen
 * closes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.WifiNotificationSettings;

public class WifiNotificationSaveListener implements View.OnClickListener {
  final WifiNotificationSettings settings;
  /**
   * Toast texts: the two error texts report a limit setting that cannot be parsed, and the two
   * limit texts are shown with the limit value appended when a field is out of range.
   */
  final String timeoutErrorText;
  final String countErrorText;
  final String timeoutLimitText;
  final String countLimitText;

  public WifiNotificationSaveListener(final WifiNotificationSettings settings,
      final String timeoutErrorText, final String countErrorText, final String timeoutLimitText,
      final String countLimitText) {
    this.settings = settings;
    this.timeoutErrorText = timeoutErrorText;
    this.countErrorText = countErrorText;
    this.timeoutLimitText = timeoutLimitText;
    this.countLimitText = countLimitText;
  }

  @Override
  public void onClick(final View view) {
    // The limits come from "notification_timeout" and "numberofnotification"; a missing or
    // non-numeric value makes parseInt throw and stops the save with the matching error toast.
    final String intervalLimitStr = AppUtils.getStringSetting("notification_timeout");
    final String countLimitStr = AppUtils.getStringSetting("numberofnotification");

    int timeoutLimit, countLimit;
    try {
      timeoutLimit = Integer.parseInt(intervalLimitStr);
    } catch (final Exception e) {
      EliteSession.eLog.error("WifiNotificationSettings", e.getMessage());
      Toast.makeText(settings.getApplicationContext(), timeoutErrorText, Toast.LENGTH_LONG).show();
      EliteSession.eLog.debug("WifiNotificationSettings",
          "Please set proper WiFi Notification Timeout in Property File");
      return;
    }

    try {
      countLimit = Integer.parseInt(countLimitStr);
    } catch (final Exception e) {
      EliteSession.eLog.error("WifiNotificationSettings", e.getMessage());
      Toast.makeText(settings.getApplicationContext(), countErrorText, Toast.LENGTH_LONG).show();
      EliteSession.eLog.debug("WifiNotificationSettings",
          "Please set proper Number of Notification in Property File");
      return;
    }

    // Input is trimmed, so " 15 " parses as 15; an empty field makes parseInt throw and lands in
    // the catch below.
    final String wifiNotificationInterval = WifiNotificationSettings.getIntervalInput(settings)
        .getText().toString().trim();
    final String countInput = WifiNotificationSettings.getCountInput(settings).getText()
        .toString().trim();
    // Extras are added to this intent one step at a time; an early return drops it and never sets
    // a result.
    final Intent intent = new Intent();
    try {
      final int timeout = Integer.parseInt(wifiNotificationInterval);
      // The bound is inclusive: with a limit of 60, input 60 is accepted and 61 rejected; values
      // of zero or below also pass this test.
      if (timeout > timeoutLimit) {
        Toast.makeText(settings.getApplicationContext(), timeoutLimitText + timeoutLimit,
            Toast.LENGTH_LONG).show();
        EliteSession.eLog.debug(
            "WifiNotificationSettings",
            "WiFi Notification Timeout can not be null and can not be greater than "
                + timeoutLimit);
        return;
      } else {
        intent.putExtra("timeout", timeout);
      }
    } catch (final Exception e) {
      // A non-numeric timeout gets the same limit toast as a timeout that is too large.
      EliteSession.eLog.error("WifiNotificationSettings", e.getMessage());
      Toast.makeText(settings.getApplicationContext(), timeoutLimitText + timeoutLimit,
          Toast.LENGTH_LONG).show();
      EliteSession.eLog.debug("WifiNotificationSettings",
          "WiFi Notification Timeout can not be null and can not be greater than ");
      return;
    }
    try {
      final int numOfNotification = Integer.parseInt(countInput);
      // The count uses the same inclusive rule: with a limit of 5, 5 is kept and 6 is rejected.
      if (numOfNotification > countLimit) {
        Toast.makeText(settings.getApplicationContext(), countLimitText + countLimit,
            Toast.LENGTH_LONG).show();
        EliteSession.eLog.debug("WifiNotificationSettings",
            "Number of Notification can not be null and can not be greater than " + countLimit);
        return;
      } else {
        intent.putExtra("NumberOfNotification", numOfNotification);
      }
    } catch (final Exception e) {
      EliteSession.eLog.error("WifiNotificationSettings", e.getMessage());
      Toast.makeText(settings.getApplicationContext(), countLimitText + countLimit,
          Toast.LENGTH_LONG).show();
      EliteSession.eLog.debug("WifiNotificationSettings",
          "Number of Notification can not be null and can not be greater than " + countLimit);
      return;
    }

    // Reached only when both fields parsed and stayed within their limits, so the intent holds
    // both extras.
    settings.setResult(Activity.RESULT_OK, intent);
    settings.finish();

  }
}

/*
 * Checks the scan interval typed on the settings screen and, when it is valid, returns it to the
 * calling activity as the int extra "timeout" with RESULT_OK, then finishes the screen. The upper
 * limit is read from the wifi_scan_interval property on every click. Any failure shows a toast and
 * leaves the screen open.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.WifiScanIntervalSetting;

/**
 * Checks the scan interval typed by the user against the wifi_scan_interval property, as
 * DataTimeoutSaveClickListener does for the data usage timeout, and returns it as "timeout".
 */
public class ScanIntervalSaveListener implements View.OnClickListener {
  final WifiScanIntervalSetting setting;
  /**
   * Toast text shown when the limit property itself cannot be parsed.
   */
  final String limitError;
  /**
   * Prefix of the toast shown for a rejected interval; the limit is appended after a space.
   */
  final String intervalLimit;

  public ScanIntervalSaveListener(final WifiScanIntervalSetting setting, final String limitError,
      final String intervalLimit) {
    this.setting = setting;
    this.limitError = limitError;
    this.intervalLimit = intervalLimit;
  }

  @Override
  public void onClick(final View view) {
    final int limit;
    try {
      // The limit is parsed first, so a missing or non-numeric property ends the click here,
      // before the input is read.
      limit = Integer.parseInt(AppUtils.getProperty("wifi_scan_interval"));
    } catch (final Exception e) {
      EliteSession.eLog.error("WifiScanIntervalSetting", e.getMessage());
      Toast.makeText(setting.getApplicationContext(), limitError, Toast.LENGTH_LONG).show();
      return;
    }
    final Intent intent = new Intent();
    try {
      // Surrounding spaces are trimmed. An empty or non-numeric entry throws and reaches the catch
      // below, which shows the same limit message as an oversized value.
      final int interval = Integer.parseInt(
          WifiScanIntervalSetting.getIntervalInput(setting).getText().toString().trim());
      // Example: with a limit of 60, an entry of 60 is accepted and 61 is rejected. Zero and
      // negative numbers pass this check.
      if (interval > limit) {
        Toast.makeText(setting.getApplicationContext(), intervalLimit + " " + limit,
            Toast.LENGTH_LONG).show();
        return;
      }
      intent.putExtra("timeout", interval);
    } catch (final Exception e) {
      EliteSession.eLog.error("WifiScanIntervalSetting", e.getMessage());
      Toast.makeText(setting.getApplicationContext(), intervalLimit + " " + limit,
          Toast.LENGTH_LONG).show();
      return;
    }
    // This line is reached only with an accepted interval, so the caller never gets RESULT_OK
    // without the extra.
    setting.setResult(Activity.RESULT_OK, intent);
    setting.finish();
  }
}

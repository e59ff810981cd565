/*
 * Click handler for the Wi-Fi scan checkbox on Preferences. Checking the box sets
 * "isCheckedWifiScanInterval" to true and runs StartupTaskWifiScan, but only when the stored
 * "WIFISCANINTERVAL" is above zero. Unchecking it sets the flag to false and calls
 * WifiScanCanceller.cancel.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.welnolio.easyconnect.task.impl.StartupTaskWifiScan;
import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.Preferences;

public class WifiScanCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public WifiScanCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    final CheckBox checkBox = (CheckBox) v;
    if (checkBox.isChecked()) {
      // With an interval of zero or less, the flag is left unchanged and no scan starts, even
      // though the box stays checked.
      if (Preferences.getSettings(preferences).getInt("WIFISCANINTERVAL") > 0) {
        // Each branch logs the same message to the Android log and to the library log.
        Log.e("Preferences", "wifiscan interval is checked so executing wifi scan");
        EliteSession.eLog.debug("Preferences",
            "wifiscan interval is checked so executing wifi scan");
        Preferences.getSettings(preferences).put("isCheckedWifiScanInterval", true);
        // executing task now
        new StartupTaskWifiScan().execute();
      } else {
        Log.e("Preferences",
            "wifiscan interval is checked but Scan interval is <= 0 so not executing wifi scan");
        EliteSession.eLog.debug("Preferences",
            "wifiscan interval is checked but Scan interval is <= 0 so not executing wifi scan");
      }
    } else {
      Log.e("Preferences", "wifiscan interval is unchecked so canceling wifi scan");

      EliteSession.eLog.debug("Preferences", "wifiscan interval is unchecked so canceling wifi scan");
      Preferences.getSettings(preferences).put("isCheckedWifiScanInterval", false);
      new WifiScanCanceller().cancel();
    }
  }
}

/*
 * Click handler that opens SetBatteryThreshold from Preferences with request code 40, so the
 * outcome comes back to Preferences through its activity-result callback.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.Preferences;
import zw.co.econet.wifizone.ui.SetBatteryThreshold;

public class BatteryThresholdLauncher implements View.OnClickListener {
  final Preferences preferences;

  public BatteryThresholdLauncher(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    preferences.startActivityForResult(new Intent(preferences, SetBatteryThreshold.class),
        40);
  }
}

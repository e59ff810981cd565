/*
 * Save-button handler for SetBatteryThreshold that stores the screen's current threshold under
 * "PROGRESS_BATTERY", returns RESULT_OK with an empty intent, then closes the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.SetBatteryThreshold;

public class BatteryThresholdSaveListener implements View.OnClickListener {
  final SetBatteryThreshold threshold;

  public BatteryThresholdSaveListener(final SetBatteryThreshold threshold) {
    this.threshold = threshold;
  }

  @Override
  public void onClick(final View v) {
    SetBatteryThreshold.getSettings(threshold).put("PROGRESS_BATTERY",
        SetBatteryThreshold.getThreshold(threshold));
    threshold.setResult(Activity.RESULT_OK, new Intent());
    threshold.finish();
  }
}

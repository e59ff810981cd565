/*
 * Tracks the battery-threshold slider on SetBatteryThreshold. Each progress change updates the
 * value label and the screen's pending threshold, which the save handler later stores.
 */
package unnamed;

import android.widget.SeekBar;

import zw.co.econet.wifizone.ui.SetBatteryThreshold;

public class BatteryThresholdSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final SetBatteryThreshold threshold;

  public BatteryThresholdSeekBarListener(final SetBatteryThreshold threshold) {
    this.threshold = threshold;
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    SetBatteryThreshold.getValueText(threshold).setText("" + progress);
    SetBatteryThreshold.setThreshold(threshold, progress);
    // Each move, whether from the user or from code, clears "ISBATTERYLEVELLOW" at once, even if
    // the new threshold is never saved.
    SetBatteryThreshold.getSettings(threshold).put("ISBATTERYLEVELLOW", false);
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {

  }
}

/*
 * Tracks the signal-level slider on SetSignalAssistance. Each progress change stores the level on
 * the screen, shows it in the value label and writes it to "REQUIREDSIGNALLEVEL".
 */
package unnamed;

import android.widget.SeekBar;

import zw.co.econet.wifizone.ui.SetSignalAssistance;

public class SignalAssistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final SetSignalAssistance assistance;

  public SignalAssistanceSeekBarListener(final SetSignalAssistance assistance) {
    this.assistance = assistance;
  }

  @Override
  public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    SetSignalAssistance.setLevel(assistance, progress);
    SetSignalAssistance.getValueText(assistance).setText("" + progress);
    // Written on every change, from the user or from code, so the setting holds the latest slider
    // value even if the screen is left without saving.
    SetSignalAssistance.getSettings(assistance).put("REQUIREDSIGNALLEVEL", progress);
  }

  @Override
  public void onStartTrackingTouch(final SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {

  }
}

/*
 * Click handler for a Preferences checkbox that saves its state to "ISBETTERYTHRESHOLDENABLE";
 * unchecking it also writes false to "ISBATTERYLEVELLOW".
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import zw.co.econet.wifizone.ui.Preferences;

public class BatteryThresholdCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public BatteryThresholdCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // The clicked view must be a CheckBox, or this cast throws.
    final CheckBox cb = (CheckBox) v;
    if (cb.isChecked()) {
      Preferences.getSettings(preferences).put("ISBETTERYTHRESHOLDENABLE", true);
    } else {
      Preferences.getSettings(preferences).put("ISBETTERYTHRESHOLDENABLE", false);
      // reset the low battery flag
      Preferences.getSettings(preferences).put("ISBATTERYLEVELLOW", false);
    }
  }
}

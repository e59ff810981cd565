/*
 * Click handler for a Preferences checkbox that saves its checked state as the boolean setting
 * "AUTOSTART".
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import zw.co.econet.wifizone.ui.Preferences;

public class AutostartCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public AutostartCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // The clicked view must be a CheckBox, or this cast throws ClassCastException.
    final CheckBox cb = (CheckBox) v;
    if (cb.isChecked()) {
      Preferences.getSettings(preferences).put("AUTOSTART", true);
    } else {
      Preferences.getSettings(preferences).put("AUTOSTART", false);
    }
  }
}

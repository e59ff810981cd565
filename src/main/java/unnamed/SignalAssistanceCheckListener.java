/*
 * Click handler on Preferences that writes a checkbox's state to the boolean setting
 * "ISSIGNALASSISTANCE": true when checked, false when cleared.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import zw.co.econet.wifizone.ui.Preferences;

public class SignalAssistanceCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public SignalAssistanceCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // The cast throws if this listener is attached to anything but a CheckBox.
    final CheckBox checkBox = (CheckBox) v;
    if (checkBox.isChecked()) {
      Preferences.getSettings(preferences).put("ISSIGNALASSISTANCE", true);
    } else {
      Preferences.getSettings(preferences).put("ISSIGNALASSISTANCE", false);

    }
  }
}

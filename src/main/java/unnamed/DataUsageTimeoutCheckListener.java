/*
 * Click handler on Preferences that copies a checkbox into the boolean setting
 * "ISDATAUSAGETIMEOUT": true when checked, false when cleared.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import zw.co.econet.wifizone.ui.Preferences;

public class DataUsageTimeoutCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public DataUsageTimeoutCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // The cast throws if this listener is attached to any widget other than a CheckBox.
    final CheckBox cb = (CheckBox) v;
    if (cb.isChecked()) {
      Preferences.getSettings(preferences).put("ISDATAUSAGETIMEOUT", true);
    } else {
      Preferences.getSettings(preferences).put("ISDATAUSAGETIMEOUT", false);
    }
  }
}

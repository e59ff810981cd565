/*
 * Follows a Preferences checkbox click: the box's new checked state turns Wi-Fi on or off and
 * picks the matching status text.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.Preferences;

/**
 * Turns Wi-Fi on or off as the Preferences box is checked, and shows the new state beside it.
 */
public class WifiCheckListener implements View.OnClickListener {
  final Preferences preferences;

  public WifiCheckListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    final boolean on = ((CheckBox) v).isChecked();
    // The label follows the requested state, not the result of setWifiEnabled.
    Preferences.getWifiManager(preferences).setWifiEnabled(on);
    Preferences.getStatusText(preferences).setText(preferences.getResources()
        .getString(on ? R.string.preferences_wifi_on : R.string.preferences_wifi_off));
  }
}

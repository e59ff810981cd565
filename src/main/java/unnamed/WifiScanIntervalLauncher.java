package unnamed;

import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.Preferences;
import zw.co.econet.wifizone.ui.WifiScanIntervalSetting;

public class WifiScanIntervalLauncher implements View.OnClickListener {
  final Preferences preferences;

  public WifiScanIntervalLauncher(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // Request code 20 lets Preferences tell this result apart from the screens opened with 30 and
    // 40.
    preferences.startActivityForResult(new Intent(preferences, WifiScanIntervalSetting.class),
        20);
  }
}

/*
 * Click listener that opens DataUsageTimeoutSetting from the Preferences activity it was given and
 * expects a result back; the clicked view itself is ignored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.DataUsageTimeoutSetting;
import zw.co.econet.wifizone.ui.Preferences;

public class DataUsageTimeoutLauncher implements View.OnClickListener {
  final Preferences preferences;

  public DataUsageTimeoutLauncher(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    // Request code 50 marks the data usage timeout result when it comes back to Preferences.
    preferences.startActivityForResult(new Intent(preferences, DataUsageTimeoutSetting.class), 50);
  }
}

/*
 * Click handler that opens SetSignalAssistance from Preferences with request code 30, so the
 * result returns to Preferences through its activity-result callback.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import zw.co.econet.wifizone.ui.Preferences;
import zw.co.econet.wifizone.ui.SetSignalAssistance;

public class SignalAssistanceLauncher implements View.OnClickListener {
  final Preferences preferences;

  public SignalAssistanceLauncher(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    preferences.startActivityForResult(new Intent(preferences, SetSignalAssistance.class),
        30);
  }
}

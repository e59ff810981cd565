/*
 * Click handler that opens the system location-source settings screen from TermCondition, then
 * dismisses the dialog it was built with.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import zw.co.econet.wifizone.ui.TermCondition;

public class LocationSettingsDialogListener implements View.OnClickListener {
  final TermCondition condition;
  final Dialog dialog;

  public LocationSettingsDialogListener(final TermCondition condition, final Dialog dialog) {
    this.condition = condition;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    // Started without requesting a result, so TermCondition gets no callback when the user leaves
    // the settings screen.
    condition.startActivity(intent);
    dialog.dismiss();
  }
}

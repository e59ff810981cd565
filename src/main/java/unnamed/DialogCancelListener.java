/*
 * Click handler that cancels the dialog it was built with. Cancel, unlike dismiss, also runs the
 * dialog's cancel listener if one is set.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import zw.co.econet.wifizone.ui.Preferences;

public class DialogCancelListener implements View.OnClickListener {
  final Preferences preferences;
  final Dialog dialog;

  public DialogCancelListener(final Preferences preferences, final Dialog dialog) {
    this.preferences = preferences;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    dialog.cancel();
  }
}

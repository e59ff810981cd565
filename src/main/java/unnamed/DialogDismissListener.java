/*
 * Click handler that closes the dialog it was built with by dismissing it, which runs its dismiss
 * listener but not its cancel listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import zw.co.econet.wifizone.ui.TermCondition;

public class DialogDismissListener implements View.OnClickListener {
  final TermCondition condition;
  final Dialog dialog;

  public DialogDismissListener(final TermCondition condition, final Dialog dialog) {
    this.condition = condition;
    this.dialog = dialog;
  }

  @Override
  public void onClick(final View v) {
    dialog.dismiss();
  }
}

/*
 * Supplies a dialog button listener bound to a RegistrationActivity. A click changes no app state.
 */
package unnamed;

import android.content.DialogInterface;

import zw.co.econet.wifizone.ui.RegistrationActivity;

/**
 * Dialog button listener with no action. The click has no effect beyond the dialog's own handling.
 */
public class LoginExistsDialogClickListener implements DialogInterface.OnClickListener {
  final RegistrationActivity activity;

  public LoginExistsDialogClickListener(final RegistrationActivity activity) {
    this.activity = activity;
  }

  /**
   * The click is accepted and nothing further is done, so the dialog behaves as it would on its
   * own.
   */
  @Override
  public void onClick(final DialogInterface dialogInterface, final int which) {
    // Do nothing.
  }
}

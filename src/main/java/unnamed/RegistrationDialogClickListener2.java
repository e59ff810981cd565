package unnamed;

import android.content.DialogInterface;

import zw.co.econet.wifizone.ui.RegistrationActivity;

/**
 * Dialog button listener with no action. The click has no effect beyond the dialog's own handling.
 */
public class RegistrationDialogClickListener2 implements DialogInterface.OnClickListener {
  final RegistrationActivity activity;

  public RegistrationDialogClickListener2(final RegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final DialogInterface dialogInterface, final int which) {
    // Do nothing.
  }
}

/*
 * Shows the Google Play services error dialog for the code stored under "dialog_error" in the
 * fragment arguments. When the dialog is dismissed, it tells the RegistrationActivity host to
 * reset its resolution state.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

import zw.co.econet.wifizone.ui.RegistrationActivity;

public class GooglePlayErrorDialogFragment extends DialogFragment {
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    // Get the error code and retrieve the appropriate dialog
    final int errorCode = getArguments().getInt("dialog_error");
    return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(),
        1001);
  }

  /**
   * The host activity must be a RegistrationActivity, or this cast throws.
   */
  @Override
  public void onDismiss(final DialogInterface dialog) {
    ((RegistrationActivity) getActivity()).resetResolution();
  }
}

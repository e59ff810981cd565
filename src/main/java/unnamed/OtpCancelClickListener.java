/*
 * Only the dialog changes; the registration screen and the stored settings are left as they were.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * Cancel button of the OTP dialog: closes it; nothing is sent.
 */
public class OtpCancelClickListener implements View.OnClickListener {

    final WelnolioRegistration registration;

    final Dialog dialog;

    public OtpCancelClickListener(WelnolioRegistration registration, Dialog dialog) {
        this.registration = registration;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

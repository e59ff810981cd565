/*
 * Builds the OTP verification body from the stored subscriber details and the typed code, shows a
 * progress dialog and starts a ServerRequestTask. The reply comes back to the registration screen
 * under request id 15. The dialog is closed before the body is built, so if building fails the
 * user is left with no dialog and only a log line.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.elitecorelib.core.EliteSession;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseSendOTP;

import org.json.JSONObject;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * OK button of the OTP dialog: sends the entered OTP with the subscriber's number as request 15.
 * The code names no verify-OTP endpoint; updateSubscriberMobileNumber is the request whose reply
 * (PojoServiceResponseVerifyOTP) the screen reads for 15. An empty entry keeps the dialog open.
 */
public class OtpConfirmClickListener implements View.OnClickListener {

    final WelnolioRegistration registration;

    final PojoServiceResponseSendOTP sendOtpResponse;

    final EditText otpInput;

    final Dialog dialog;

    public OtpConfirmClickListener(WelnolioRegistration registration, PojoServiceResponseSendOTP sendOtpResponse,
                                   EditText otpInput, Dialog dialog) {
        this.registration = registration;
        this.sendOtpResponse = sendOtpResponse;
        this.otpInput = otpInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String otp = otpInput.getText().toString().trim();
        // A blank or whitespace-only entry returns before dismissing, so the user can type again.
        if (otp.length() == 0) {
            return;
        }
        dialog.dismiss();

        // Keys never stored are sent as "", because PreferenceStore.getString answers "" for them.
        PreferenceStore preferences = WelnolioRegistration.getPreferences(registration);
        try {
            JSONObject body = new JSONObject();
            body.put("SecretKey", preferences.getString("SecretKey"));
            body.put("operatingSystem", "ANDROID");
            body.put("msisdn", preferences.getString("msisdn"));
            body.put("imei", preferences.getString("imei"));
            body.put("imsi", preferences.getString("imsi"));
            body.put("userIdentity", preferences.getString("userIdentity"));
            body.put("OTP", otp);

            // The progress dialog belongs to the registration screen and goes up before the task
            // starts.
            AppUtils.showProgressDialog(registration, WelnolioRegistration.getProgressDialog(registration),
                registration.getResources().getString(R.string.alert_header_loading),
                registration.getResources().getString(R.string.general_msg_wait));
            // The first argument is the JSON body; the second is the full address, the
            // monetization host followed by the endpoint name.
            new ServerRequestTask(registration, 15).execute(body.toString(),
                AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "updateSubscriberMobileNumber");
        } catch (Exception e) {
            EliteSession.eLog.error("WelnolioRegistration", "OTP verification not sent " + e.getMessage());
        }
    }
}

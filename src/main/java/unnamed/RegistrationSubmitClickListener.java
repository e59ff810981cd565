package unnamed;

import android.view.View;
import android.widget.Toast;

import com.elitecorelib.core.EliteSession;

import java.sql.Timestamp;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.WelnolioRegistration;

/* Validates the registration form and starts the registration */
public class RegistrationSubmitClickListener implements View.OnClickListener {

    final WelnolioRegistration registration;

    public RegistrationSubmitClickListener(WelnolioRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure, so one message shows per tap. The
        // order is first name, last name, user name, terms, then DOB, which is checked only when a
        // date view exists.
        if (WelnolioRegistration.getFirstNameInput(registration).getText().toString().trim().length() <= 0) {
            /**
             * User not enter first Name
             */
            Toast.makeText(registration,
                registration.getResources().getString(R.string.reg_first_name_missing), Toast.LENGTH_SHORT).show();
        } else if (WelnolioRegistration.getLastNameInput(registration).getText().toString().trim().length() <= 0) {
            /**
             * User not enter Last Name
             */
            Toast.makeText(registration,
                registration.getResources().getString(R.string.reg_last_name_missing), Toast.LENGTH_SHORT).show();
        } else if (WelnolioRegistration.getUserNameInput(registration).getText().toString().trim().length() <= 0) {
            /**
             * User not enter User Name
             */
            Toast.makeText(registration,
                registration.getResources().getString(R.string.reg_user_name_missing), Toast.LENGTH_SHORT).show();
        } else if (!WelnolioRegistration.isTermsAccepted(registration)) {
            /**
             * User not select terms and condition checkbox.
             */
            Toast.makeText(registration, registration.getResources().getString(R.string.reg_terms_missing), Toast.LENGTH_SHORT)
                .show();
        } else if (WelnolioRegistration.getDateView(registration) != null
                   && WelnolioRegistration.getDateView(registration).getText().toString().trim().length() <= 0) {
            /**
             * User not enter DOB
             */
            Toast.makeText(registration, registration.getResources().getString(R.string.reg_dob_missing), Toast.LENGTH_SHORT)
                .show();
        } else {
            // A gender equal to the text of R.string.gender_hint is sent as empty; any other text
            // is sent as shown.
            String gender = (WelnolioRegistration.getGenderView(registration)
                                                  .getText()
                                                  .toString()
                                                  .equalsIgnoreCase(registration.getString(R.string.gender_hint))) ? ""
                                    : WelnolioRegistration.getGenderView(registration).getText()
                                                           .toString();
            /**
             * Show ProgressDialog
             */
            AppUtils.showProgressDialog(registration, WelnolioRegistration.getProgressDialog(registration),
                registration.getResources().getString(R.string.alert_header_loading),
                registration.getResources().getString(R.string.general_msg_wait));
            /**
             * check if user already login in app before or not, if user already login using same IMEI in db then
             * ignore else follow registration process.
             */
            AppDatabase.getInstance().open();
            // Registration goes on only when no user is stored for this imei. Otherwise the
            // progress dialog is closed again and nothing further happens here.
            int activeUser = AppDatabase.getInstance().getUserCount(WelnolioRegistration.getPreferences(registration).getString("imei"));
            AppDatabase.getInstance().close();
            if (activeUser == 0) {
                EliteSession.eLog.debug("WelnolioRegistration",
                    "onSessionStateChange onCompleted User Not registered,Calling GCM registration");
                /**
                 * user not already login , so store user profile data in UserProfile instance
                 */
                WelnolioRegistration.getSubscriberData(registration).setFirstName(WelnolioRegistration.getFirstNameInput(
                    registration).getText() + "");
                WelnolioRegistration.getSubscriberData(registration).setLastName(WelnolioRegistration.getLastNameInput(
                    registration).getText() + "");
                WelnolioRegistration.getSubscriberData(registration).setUserName(WelnolioRegistration.getUserNameInput(
                    registration).getText() + "");
                WelnolioRegistration.getSubscriberData(registration).setGender(gender);
                // Date text is read as MM/DD/YYYY split on "/". For example, "07/04/1990" gives
                // year 1990-1900=90, month 7-1=6 and day 4.
                String[] dateParts = WelnolioRegistration.getDateView(registration) == null ? new String[0]
                    : WelnolioRegistration.getDateView(registration).getText().toString().split("/");
                // A date that doesn't split into three numbers, or no date view, leaves the birth
                // date unset; the exception is swallowed and registration goes on.
                try {
                    /**
                     * Convert date format from MM/DD/YYYY to desired format
                     */
                    Timestamp timestamp = new Timestamp(Integer.parseInt(dateParts[2]) - 1900,
                        Integer.parseInt(dateParts[0]) - 1, Integer.parseInt(dateParts[1]), 0, 0, 0, 0);
                    if (timestamp != null) {
                        WelnolioRegistration.getSubscriberData(registration).setBirthDate(timestamp);
                    }
                } catch (Exception e) {
                }
                /**
                 * save profile data from UserProfile instance
                 */
                LoginStateManager.getInstance().saveProfile(WelnolioRegistration.getSubscriberData(registration));
                /**
                 * Continue to GCM registration in background thread.
                 */
                Thread thread = new Thread(new RegistrationGcmRunnable(this));
                // Runs on a background thread so the click handler returns at once.
                thread.start();
            } else {
                AppUtils.dismissDialog(WelnolioRegistration.getProgressDialog(registration));
            }
        }
    }
}

/*
 * Handles the Graph API profile reply for a Facebook login started from RegistrationActivity. When
 * a user object arrives and the login type is "isFaceBookLogin", it passes the profile to
 * EliteConnect, reparses the activity's subscriber data and clears the local database. It then
 * checks whether this device ID is registered, and starts an address lookup if it is not.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import zw.co.econet.wifizone.ui.RegistrationActivity;

class FacebookProfileRequestCallback implements GraphRequest.GraphJSONObjectCallback {
  final FacebookLoginCallback loginCallback;

  FacebookProfileRequestCallback(final FacebookLoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  @Override
  public void onCompleted(final JSONObject user, final GraphResponse graphResponse) {
    EliteSession.eLog.debug("LoginActivity", graphResponse.toString());
    // compareTo(...) == 0 is an exact string match; a null user or a null login type skips all of
    // the work below.
    if (user != null && RegistrationActivity.getLoginType(loginCallback.activity) != null
        && RegistrationActivity.getLoginType(loginCallback.activity).compareTo("isFaceBookLogin") == 0) {
      EliteConnect.getInstance().setConfig(user);
      try {
        RegistrationActivity.setSubscriberData(loginCallback.activity, AppUtils
            .parseSubscriberData(RegistrationActivity.getSubscriberData(loginCallback.activity)));
      } catch (final JSONException e) {
        e.printStackTrace();
      }

      AppDatabase.getInstance().clear();

      final TelephonyManager telephonyManager = (TelephonyManager) loginCallback.activity.getSystemService(
          Context.TELEPHONY_SERVICE);

      // If there is no telephony service or no device ID, both the registration check and the
      // address lookup are skipped.
      if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
        final int count = AppDatabase.getInstance().checkRegistration(
            telephonyManager.getDeviceId());
        AppDatabase.getInstance().close();

        // A count of zero means no row matches this device ID; the server-error flag is cleared
        // before the lookup starts.
        if (count == 0) {
          EliteSession.eLog.debug("RegistrationActivity",
              "onSessionStateChange onCompleted User Not registered,calling google api for address");
          RegistrationActivity.setServerError(loginCallback.activity, false);
          RegistrationActivity.triggerAddressLookup(loginCallback.activity);
        }
      }
    }
  }
}

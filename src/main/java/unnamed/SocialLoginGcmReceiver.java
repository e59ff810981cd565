/*
 * Reacts to a push broadcast on the registration screen by saving the activity's subscriber data
 * and posting it to the server. The activity receives the reply as request 1.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.RegistrationActivity;

/**
 * Registration screen receiver that sends the subscriber profile to the server when a push message
 * arrives.
 */
public class SocialLoginGcmReceiver extends BroadcastReceiver {
  final RegistrationActivity activity;

  public SocialLoginGcmReceiver(final RegistrationActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {

    // The extras and the GCMMessage string are used without null checks, so the broadcast must
    // carry that extra or this line throws.
    final String gcmMessage = intent.getExtras().getString("GCMMessage");
    EliteSession.eLog.debug("RegistrationActivity", "BroadcastReceiver  onReceive gcmMessage "
        + gcmMessage);
    // Messages containing "moduleUpdate" are ignored. Any other message saves the subscriber data
    // locally, then posts it as JSON with request type 1 to "registerUserProfile".
    if (!gcmMessage.contains("moduleUpdate")) {
      // The data is saved before it is serialised, so it is kept even if the JSON conversion or
      // the request fails.
      AppUtils.saveSubscriberData(RegistrationActivity.getSubscriberData(activity));
      final JsonMapper mapper = new JsonMapper();
      String jsonInString;
      try {
        jsonInString = mapper.toJson(RegistrationActivity.getSubscriberData(activity));
        // The request runs asynchronously. Its failures are not caught here but reach the activity
        // as an empty reply.
        new ServerRequestTask(activity, 1).execute(jsonInString,
            (AppConfig.getConfig().getSERVERHOSTMONETIZATION() + "registerUserProfile"));

      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }
}

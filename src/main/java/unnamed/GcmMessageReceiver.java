/*
 * Receives a broadcast carrying a "GCMMessage" extra and, unless that text contains
 * "moduleUpdate", sends the registration's subscriber data to the server's registerUserProfile
 * endpoint. Before sending, it stores a profile body built from that data on the registration,
 * replaces the data with LoginStateManager's refreshed copy, then posts the JSON of the refreshed
 * data through a ServerRequestTask.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.ui.WelnolioRegistration;

/**
 * BroadcastReceiver that receives the GCM message and then registers the user profile.
 */
public class GcmMessageReceiver extends BroadcastReceiver {

    final WelnolioRegistration registration;

    public GcmMessageReceiver(WelnolioRegistration registration) {
        super();
        this.registration = registration;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String gcmMessage = bundle.getString("GCMMessage");
        EliteSession.eLog.debug("WelnolioRegistration", "BroadcastReceiver  onReceive gcmMessage " + gcmMessage);
        if (!gcmMessage.contains("moduleUpdate")) {
            if (null != gcmMessage && !gcmMessage.contains("SERVICE_NOT_AVAILABLE")) {
            }
            /**
             * calling registerUserProfile service
             */
            WelnolioRegistration.setResponseBody(registration, AppUtils.buildProfileData(WelnolioRegistration.getSubscriberData(
                registration)));
            // Runs after the response body is built, so that body comes from the subscriber data
            // as it was before this refresh.
            WelnolioRegistration.setSubscriberData(registration, LoginStateManager.getInstance().refreshProfile(
                WelnolioRegistration.getSubscriberData(registration)));
            // Failures while turning the data into JSON or starting the task are printed and
            // dropped; the receiver still returns normally.
            try {
                JsonMapper mapper = new JsonMapper();
                new ServerRequestTask(registration, 1).execute(mapper.toJson(WelnolioRegistration.getSubscriberData(registration)),
                    AppConfig.getInstance().getSERVERHOSTMONETIZATION() + "registerUserProfile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

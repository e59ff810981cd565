/*
 * Builds and sends a request for ANDSF policy when ANDSF is switched on. It first checks the
 * AppUtils "isANDSFEnabled" setting and then the receiver's "ANDSF_ISENABLE" preference. If both
 * pass, it wraps a device entry and an optional location in PolicyRequest and PullPolicyRequest.
 * It then starts a PullPolicyTask that reports to the receiver's callback.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.welnolio.easyconnect.task.receiver.ANDSFPullPolicyReceiver;
import com.elitecorelib.core.EliteSession;

import zw.co.econet.wifizone.R;

public class AndsfPolicyRequest implements Runnable {
    final ANDSFPullPolicyReceiver receiver;
    final Context context;

    public AndsfPolicyRequest(ANDSFPullPolicyReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        // The null check comes first so that compareTo is never called on null. Only the exact
        // string "true" passes, so "TRUE" or "yes" is treated as disabled.
        if (AppUtils.getString("isANDSFEnabled") != null
                && AppUtils.getString("isANDSFEnabled").compareTo("true") == 0) {
            // When this preference is false, run does nothing at all and does not even log.
            if (receiver.preferences.getBoolean("ANDSF_ISENABLE")) {
                EliteSession.eLog.debug(receiver.tag, "Calling service to get ANDSF policy");

                ImeiDevice device = new ImeiDevice();
                device.id = "123";
                device.imei = "123456";
                PolicyRequestData request = new PolicyRequestData();
                request.devices.add(device);
                // The location is optional, and request.location stays unset when no location is
                // known.
                if (AppUtils.location != null) {
                    GeoPoint point = new GeoPoint();
                    // Concatenating with "" turns each double coordinate into its string form.
                    point.latitude = "" + AppUtils.location.latitude;
                    point.longitude = "" + AppUtils.location.longitude;

                    request.location = point;
                }
                PolicyRequest req = new PolicyRequest();
                req.setData(request);

                PullPolicyRequest pullPolicyRequest = new PullPolicyRequest();
                pullPolicyRequest.setRequest(req);

                // When no server URL is available, no task starts and the user sees a long toast
                // instead.
                if (AppUtils.getAndsfServerUrl(context) != null) {
                    PullPolicyTask pullPolicyTask = new PullPolicyTask(
                            receiver.callback, 2,
                            pullPolicyRequest, AppUtils.getAndsfServerUrl(context));
                    pullPolicyTask.execute("");
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.andsf_server_notvalid),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            EliteSession.eLog.debug(receiver.tag, "ANDSF not enabled, calling welcome screen");
        }
    }
}

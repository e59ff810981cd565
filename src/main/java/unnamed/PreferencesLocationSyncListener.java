/*
 * Click handler that asks the server to sync locations for the current user. With a network it
 * shows a progress dialog and builds a JSON body from the stored "SecretKey" and "userIdentity",
 * with the operating system set to ANDROID. It passes that body to ServerRequestTask for the
 * monetization host's "syncLocation" URL; without a network it shows a toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import zw.co.econet.wifizone.R;
import zw.co.econet.wifizone.ui.Preferences;

public class PreferencesLocationSyncListener implements View.OnClickListener {
  final Preferences preferences;

  public PreferencesLocationSyncListener(final Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(final View v) {
    if (Preferences.isNetworkConnected(preferences)) {
      try {
        AppUtils.showProgressDialog(preferences, Preferences.getProgressDialog(preferences),
            preferences.getResources().getString(R.string.alert_header_loading),
            preferences.getResources().getString(R.string.general_msg_wait));
        final JSONObject jsObj = new JSONObject();
        // If either value is missing, no request is made and the dialog is hidden at once; on the
        // request path this method leaves the dialog showing.
        if (AppConfig.getInstance().getSettings().getString("SecretKey") != null
            && Preferences.getSettings(preferences).getString("userIdentity") != null) {
          try {
            jsObj.put("SecretKey", AppConfig.getInstance().getSettings().getString("SecretKey"));
            jsObj.put("operatingSystem", "ANDROID");
            jsObj.put("userIdentity", Preferences.getSettings(preferences).getString("userIdentity"));
            // The JSON text and the full target URL are passed to the task as its two arguments,
            // in that order.
            new ServerRequestTask(preferences, 3).execute(
                jsObj.toString(), (AppConfig.getConfig().getSERVERHOSTMONETIZATION()
                    + "syncLocation"));
          } catch (final Exception e) {
            // A failure while building or starting the request hides the dialog opened above.
            e.printStackTrace();
            AppUtils.hideProgressDialog(Preferences.getProgressDialog(preferences));
          }
        } else {
          AppUtils.hideProgressDialog(Preferences.getProgressDialog(preferences));
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
    } else {
      Toast.makeText(preferences, R.string.no_network_connection, Toast.LENGTH_LONG).show();
    }
  }
}

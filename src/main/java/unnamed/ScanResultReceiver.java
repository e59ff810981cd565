/*
 * Handles the scan-results broadcast that WiFiConnector.checkWiFiInRange registers. It logs the
 * SSIDs in the latest results and sets the owner's inRange flag when one equals the target SSID.
 * It then reports the outcome to the callback and unregisters itself. The owner's scanReceiver
 * field ties the two together: only the receiver stored there acts, and it clears that field when
 * it is done.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.elitecorelib.core.EliteSession;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ScanResultReceiver extends BroadcastReceiver {

    final WiFiConnector owner;
    final WifiManager wifiManager;
    final String targetSsid;
    final WiFiConnectionListener callback;

    ScanResultReceiver(WiFiConnector owner, WifiManager wifiManager, String targetSsid, WiFiConnectionListener callback) {
        this.owner = owner;
        this.wifiManager = wifiManager;
        this.targetSsid = targetSsid;
        this.callback = callback;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (owner.scanReceiver != this) return; // a broadcast queued before the unregister below

        List<ScanResult> wifiList = wifiManager.getScanResults();

        if (wifiList != null) {
            // The results go through JSON only to be logged. A JSONException is logged and does
            // not stop the range check below.
            JsonMapper mapper = new JsonMapper();
            String json = mapper.toJson(wifiList);
            try {
                JSONArray networks = new JSONArray(json);
                if (networks != null && networks.length() > 0) {
                    for (int i = 0; i < networks.length(); i++) {
                        JSONObject network = networks.getJSONObject(i);
                        EliteSession.eLog.debug(WiFiConnector.logTag, " WiFi in range are, " + network.getString("SSID"));
                    }
                }
            } catch (JSONException e) {
                EliteSession.eLog.error(WiFiConnector.logTag, e.getMessage());
            }
        }

        if (wifiList != null) {
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult result = wifiList.get(i);
                // The match is exact and case-sensitive, and the first hit ends the loop. inRange
                // was reset to false before the scan, so null results or no match report false.
                if (result.SSID.equals(targetSsid)) {
                    EliteSession.eLog.debug(WiFiConnector.logTag, " " + result.SSID);
                    EliteSession.eLog.debug(WiFiConnector.logTag, " " + result.level + " is signal Level");
                    owner.inRange = true;
                    break;
                }
            }
        }
        // The shared flag is read back here, not a local result, so the callback sees whatever
        // value the owner holds at this point.
        if (owner.inRange) {
            callback.onWiFiInRange(true);
            EliteSession.eLog.debug(WiFiConnector.logTag, "  Scanning is completed,Wifi In the range");
        } else {
            callback.onWiFiInRange(false);
            EliteSession.eLog.debug(WiFiConnector.logTag, "  Scanning is completed,Wifi Not in range, Cancel the thread for connection");
        }
        // Nulling the field after unregistering makes any later broadcast delivered to this
        // instance return at the first check.
        context.unregisterReceiver(owner.scanReceiver); owner.scanReceiver = null;
    }
}

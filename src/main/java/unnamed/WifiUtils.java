/*
 * Reads the SSID of the current Wi-Fi connection, returning null whenever Wi-Fi is off, no network
 * is associated, or the SSID is empty or unknown.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welnolio.easyconnect.EliteConnect;

/**
 * Wi-Fi helpers.
 */
public final class WifiUtils {

    private WifiUtils() {
    }

    /**
     * The SSID of the network the device is connected to, without quotes, or null when it is not
     * connected to one. The context may be null: the application's Wi-Fi manager is used then.
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = context != null
                ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)
                : EliteConnect.getInstance().getWifiManager();
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network is associated.
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        // Named SSIDs arrive quoted, so "\"Home\"" becomes Home. Values without quotes are
        // returned as they are.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The unknown marker is checked both on the raw value and after unquoting, and an empty
        // name also counts as no SSID.
        if (ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(info.getSSID()) || "<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }
}

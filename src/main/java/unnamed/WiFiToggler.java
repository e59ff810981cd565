/*
 * Static helpers that switch Wi-Fi on only when it is off, and switch it off after optionally
 * removing the app's saved network.
 */
package unnamed;

import android.net.wifi.WifiManager;

import com.elitecorelib.core.EliteSession;

/**
 * Turns Wi-Fi on and off. Turning it off also removes the network the app added (NETWORKID) when
 * the connection asked for it (DELETE_AFTER_WIFI_OFF) and it is still there.
 */
public class WiFiToggler {

    public static void enableWifi(WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public static void disableWifi(WifiManager wifiManager) {
        PreferenceStore preferences = AppConfig.getInstance().getPreferences();
        // ISWIFISETTINGSDELETED makes the removal happen once. It is set only when removeNetwork
        // succeeds, so a failed removal is tried again on the next disable.
        if (preferences.getBoolean("DELETE_AFTER_WIFI_OFF") && !preferences.getBoolean("ISWIFISETTINGSDELETED")
                && wifiManager.removeNetwork(preferences.getInt("NETWORKID"))) {
            wifiManager.saveConfiguration();
            preferences.setBoolean("ISWIFISETTINGSDELETED", true);
            EliteSession.eLog.debug(WiFiConnector.logTag, "Removed network " + preferences.getInt("NETWORKID"));
        }
        // Wi-Fi is disabled whether or not a removal happened.
        wifiManager.setWifiEnabled(false);
    }
}

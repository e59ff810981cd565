/*
 * Connects to a saved network by its id and blocks the calling thread, polling until the device
 * reports that SSID connected or the timeout passes, then reports the outcome to the listener. The
 * id is stored as NETWORKID first, and WiFiToggler reads that value when it removes the network.
 * Because it sleeps in a loop, connect must run off the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elitecorelib.core.EliteSession;
import com.welnolio.easyconnect.wispr.WISPrLoggerService;

/**
 * Connects to a network the app has added and waits for the association. On success it reports
 * "CONNECTED" and starts WISPrLoggerService to log in to the hotspot with the subscriber's
 * identity (userIdentity) and key (SecretKey); otherwise it reports "NOTCONNECTED" and, unless
 * keepWifiOn, turns Wi-Fi off.
 */
public class WiFiConnectionHandler {
    private static final WiFiConnectionHandler instance = new WiFiConnectionHandler();
    /** How long to wait for the association, in milliseconds. */
    static long timeout = 30000;

    public static WiFiConnectionHandler getInstance() {
        return instance;
    }

    public void connect(Context context, int networkId, String ssid, WiFiConnectionListener listener, boolean keepWifiOn) {
        PreferenceStore preferences = AppConfig.getInstance().getPreferences();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Stored before any attempt, so the cleanup in WiFiToggler.disableWifi after a failure
        // removes this network.
        preferences.setInt("NETWORKID", networkId);
        boolean connected = false;
        // When enableNetwork refuses the id, there is no wait and the result is a failure at once.
        if (wifiManager.enableNetwork(networkId, true)) {
            wifiManager.reconnect();
            // Example: with the default 30000 ms and a 250 ms sleep, the loop checks about 120
            // times before giving up.
            long end = System.currentTimeMillis() + timeout;
            // The check runs before the time test, so a network that is already associated
            // succeeds without any sleep.
            while (!(connected = isConnected(context, wifiManager, ssid)) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait, and it counts as a failure because the last
                    // check had not succeeded.
                    break;
                }
            }
        }
        EliteSession.eLog.debug(WiFiConnector.logTag, "Connection to " + ssid + (connected ? " made" : " failed"));
        if (connected) {
            Intent login = new Intent(context, WISPrLoggerService.class);
            login.putExtra("isLogin", true);
            // The stored identity and key are passed to the login service as username and
            // password.
            login.putExtra("username", preferences.getString("userIdentity"));
            login.putExtra("password", preferences.getString("SecretKey"));
            context.startService(login);
            listener.onConnectionStatus("CONNECTED");
        } else {
            if (!keepWifiOn) {
                // Wi-Fi is turned off before the listener hears about the failure.
                WiFiToggler.disableWifi(wifiManager);
            }
            listener.onConnectionStatus("NOTCONNECTED");
        }
    }

    /** Connected: the active network is a connected Wi-Fi network, and it is this SSID. */
    private static boolean isConnected(Context context, WifiManager wifiManager, String ssid) {
        NetworkInfo network = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        WifiInfo info = wifiManager.getConnectionInfo();
        // WifiInfo reports a named SSID wrapped in double quotes, so ssid is quoted before the
        // comparison; for example, Cafe matches "\"Cafe\"".
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI && network.isConnected()
                && info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }
}

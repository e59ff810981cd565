/*
 * Runnable that builds a network from the connection parameters through the adder factory. It then
 * either passes the new network ID to the connection handler or reports failure to the callback.
 * Before connecting, it saves the SSID and flags to the stored preferences. On failure it turns
 * Wi-Fi off unless keepWifiOn is set, then reports NOTCONNECTED.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;

class ConnectTask implements Runnable {
    final WiFiConnector owner;
    final PojoConnection connection;
    final Context context;
    final boolean deleteAfterWifiOff;
    final WiFiConnectionListener callback;
    final boolean keepWifiOn;

    ConnectTask(WiFiConnector owner, PojoConnection connection, Context context, boolean deleteAfterWifiOff, WiFiConnectionListener callback, boolean keepWifiOn) {
        this.owner = owner;
        this.connection = connection;
        this.context = context;
        this.deleteAfterWifiOff = deleteAfterWifiOff;
        this.callback = callback;
        this.keepWifiOn = keepWifiOn;
    }

    @Override
    public void run() {
        //create Network Adder factory based on input connection parameters send by user.
        EliteSession.eLog.debug(WiFiConnector.logTag, " ==============Input WiFi Connection Parameters Sent By user======================");
        EliteSession.eLog.debug(WiFiConnector.logTag, " " + JsonSerializer.toJson(connection));
        int networkID;
        try {
            NetworkAdder adder = NetworkAdderFactory.getNetworkAdder(connection);
            networkID = adder.addNetwork(context, connection);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception is treated like an adder result of -1. This keeps run from throwing on
            // its worker thread and sends every failure to the NOTCONNECTED branch.
            networkID = -1;
        }

        EliteSession.eLog.debug(WiFiConnector.logTag, " Network ID : " + networkID);

        if (networkID != -1) {
            if (deleteAfterWifiOff) {
                // This task only ever sets the flag to true, so a false argument leaves any stored
                // value as it was.
                AppConfig.getInstance().getPreferences().setBoolean("DELETE_AFTER_WIFI_OFF", true);
            }

            AppConfig.getInstance().getPreferences().setString("SSIDNAME", connection.getSsid());
            AppConfig.getInstance().getPreferences().setBoolean("ISWIFISETTINGSDELETED", false);
            EliteSession.eLog.debug(WiFiConnector.logTag, " invoke proecess for WiFI connection");
            // The connect handler receives the same callback and keepWifiOn, so from here on it
            // decides which status reaches the caller.
            WiFiConnectionHandler.getInstance().connect(context, networkID, connection.getSsid(), callback, keepWifiOn);

        } else {
            if (!keepWifiOn) {
                EliteSession.eLog.debug(WiFiConnector.logTag, "Keep wifi on is false, turning off the WIFi");
                WiFiToggler.disableWifi((WifiManager) context.getSystemService(Context.WIFI_SERVICE));

            }
            callback.onConnectionStatus("NOTCONNECTED");
        }
    }
}

/*
 * Public entry point for the Wi-Fi flow. checkWiFiInRange turns Wi-Fi on if needed, starts a scan
 * and registers a ScanResultReceiver that reports whether an SSID is visible. connectToWiFi runs a
 * ConnectTask on a new thread to add and join a network. Both calls first pass validateLicense.
 * The instance also acts as a registration callback and stores the DO_REGISTER flag that
 * connectToWiFi logs.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;
import com.elitecorelib.core.pojo.PojoSubscriber;

public class WiFiConnector implements RegistrationCallback {

    PojoSubscriber subscriber;
    static String logTag = "EliteWiFiAPI";
    /**
     * Reset by each checkWiFiInRange before a scan starts, then set and read by the scan receiver.
     */
    boolean inRange = false;
    private WiFiConnectionListener listener;

    public WiFiConnector(WiFiConnectionListener listener){
        if (listener != null)
            this.listener = listener;
        subscriber = new PojoSubscriber();
    }

    /**
     * Static preference store fetched from the app config when the class is loaded, and shared by
     * all instances.
     */
    private static PreferenceStore preferences = AppConfig.getInstance().getPreferences();

    private void validateLicense(String methodName) throws Exception {

        EliteSession.eLog.debug(WiFiConnector.logTag, methodName + " invoked in EliteWiFiAPI");
        Context context = AppConfig.getInstance().getContext();
        // Validation throws only when the license type equals "License Local" and the application
        // ID check fails. A null license type skips the check.
        if (AppConfig.getInstance().getLicenseType() != null && (AppConfig.getInstance().getLicenseType()).compareTo("License Local") == 0 &&
                !AppConfig.isApplicationIdValid(context)) {
            throw new Exception("Application ID is not Valid");
        }
    }

    /**
     * Holds the receiver that is waiting for scan results. Each checkWiFiInRange call replaces it,
     * and the receiver nulls it when it finishes.
     */
    BroadcastReceiver scanReceiver;

    public void checkWiFiInRange(final WiFiConnectionListener callback,final String ssidToBeSearched) throws Exception{

        final Context context = AppConfig.getInstance().getContext();
        EliteSession.eLog.debug(WiFiConnector.logTag, " isWiFiInRange method invoked");
        validateLicense("isWiFiInRange");
        int permission = PermissionHelper.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        EliteSession.eLog.debug("PERMISSION", " Manifest.permission.ACCESS_COARSE_LOCATION " + permission);

        // A null, empty or whitespace-only SSID goes to the exception; for example, "  " trims to
        // "".
        if (ssidToBeSearched != null && !(ssidToBeSearched.trim().compareTo("") == 0)) {

            inRange = false;
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                WiFiToggler.enableWifi(wifiManager);
            }
            wifiManager.startScan();
            // A second call before the broadcast arrives replaces this field. The earlier receiver
            // then no longer matches and returns early on its broadcasts.
            scanReceiver = new ScanResultReceiver(this,wifiManager, ssidToBeSearched, callback);
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }
        else{
            throw new Exception("SSID not valid or empty");
        }
            EliteSession.eLog.debug(WiFiConnector.logTag, " isWiFiInRange completed");
    }

    public void connectToWiFi(final Context context, final PojoConnection connection, final WiFiConnectionListener callback, final boolean keepWifiOn, final boolean deleteAfterWifiOff) {

        EliteSession.eLog.debug(WiFiConnector.logTag, " connectToWiFi invoked >>>> " + preferences.getBoolean("DO_REGISTER"));
        try {

            validateLicense("connectToWiFi");

        // The work runs on its own thread, so this method returns before any network is added. If
        // license validation fails, the error is only logged, no task starts and the callback is
        // never called.
        new Thread(new ConnectTask(this,connection, context, deleteAfterWifiOff, callback, keepWifiOn)).start();

    } catch (Exception exp) {
        EliteSession.eLog.error(WiFiConnector.logTag, " Error while creating Network ID:" + exp.getMessage());
    }

}

    @Override
    public void onRegistration(String response,int requestId) {

        // Only request 1 with a non-blank body is parsed. DO_REGISTER is set only when the
        // parsed status is 1 and is never cleared here.
        if(response!=null && requestId == 1){

            EliteSession.eLog.debug(logTag, " Registration request invoked");

            if (response.trim().compareTo("") != 0) {
                EliteSession.eLog.info(logTag, " Registration response found " + response);
                RegistrationResponse resp = new JsonMapper().fromJson(response,RegistrationResponse.class);
                if(resp.getStatus() == 1)
                    preferences.setBoolean("DO_REGISTER",true);
            }
        }
    }
}

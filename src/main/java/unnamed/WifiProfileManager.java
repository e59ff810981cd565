/*
 * Singleton that adds the app's configured Wi-Fi profile to the device's saved networks or removes
 * it from them. The profile's SSID is read from the Profile_name preference on each call, and with
 * no name both operations do nothing. apply builds a configuration from an authentication-method
 * string, and reset removes every saved entry with that SSID. Both are synchronized, so a reset
 * and an apply never interleave, and the wrapper methods delegate to them.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.elitecorelib.core.EliteSession;
import com.welnolio.easyconnect.EliteConnect;

import java.util.List;
import java.util.Locale;

/**
 * The locally configured Wi-Fi profile (wifiSetting APPLICATION): a network named by the config
 * value Profile_name, added to the device's saved networks with the configured authentication
 * method (an EAP method: PEAP, TLS, TTLS, PWD, SIM or AKA, with or without an "EAP-" prefix; none
 * or OPEN for an open network).
 */
public class WifiProfileManager {
    private static final String TAG = "WifiProfileManager";

    private static WifiProfileManager instance;

    public static synchronized WifiProfileManager getInstance() {
        if (instance == null) {
            instance = new WifiProfileManager();
        }
        return instance;
    }

    private static WifiManager wifiManager() {
        Context context = EliteConnect.getInstance().getContext();
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String quotedProfileName() {
        String name = AppUtils.getPreference("Profile_name");
        // Saved configurations store a named SSID inside double quotes, so the name is quoted both
        // for comparing and for adding. A null or empty name gives null.
        return (name == null || name.length() == 0) ? null : "\"" + name + "\"";
    }

    /** Removes the saved networks that carry the profile's name. */
    public synchronized void reset() {
        String ssid = quotedProfileName();
        WifiManager wifiManager = wifiManager();
        List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
        // A null list from getConfiguredNetworks ends the reset without saving.
        if (ssid == null || saved == null) {
            return;
        }
        for (WifiConfiguration configuration : saved) {
            // Every entry with the profile's SSID is removed, not only the first.
            if (ssid.equals(configuration.SSID)) {
                wifiManager.removeNetwork(configuration.networkId);
            }
        }
        // Persists the removals, and runs even when no entry matched.
        wifiManager.saveConfiguration();
    }

    public void resetProfile() {
        reset();
    }

    /** Adds the profile with the given authentication method. */
    public synchronized void apply(String authMethod) {
        String ssid = quotedProfileName();
        if (ssid == null) {
            return;
        }
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        // Normalises the method: " eap-peap " becomes "PEAP" and "EAP_TLS" becomes "TLS". Only one
        // leading prefix is stripped, so "EAP-EAP-SIM" becomes "EAP-SIM" and is rejected.
        String method = (authMethod == null) ? "" : authMethod.trim().toUpperCase(Locale.US).replaceFirst("^EAP[-_]", "");
        // Empty, OPEN and NONE give an open network with no key management.
        if (method.length() == 0 || method.equals("OPEN") || method.equals("NONE")) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            int eap = eapMethod(method);
            // An unknown method adds nothing and leaves any existing profile in place.
            if (eap == WifiEnterpriseConfig.Eap.NONE) {
                EliteSession.eLog.error(TAG, "Unknown authentication method " + authMethod + ", profile not added");
                return;
            }
            // EAP methods set both WPA_EAP and IEEE8021X key management; only the EAP method is
            // set in the enterprise config.
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            configuration.enterpriseConfig.setEapMethod(eap);
        }
        WifiManager wifiManager = wifiManager();
        // apply does not reset first, so applying twice can leave two saved entries with the same
        // SSID, and reset removes them all.
        int networkId = wifiManager.addNetwork(configuration);
        // addNetwork answers -1 when the system refuses the configuration, and nothing is saved
        // then.
        if (networkId == -1) {
            EliteSession.eLog.error(TAG, "Profile " + ssid + " could not be added");
            return;
        }
        wifiManager.saveConfiguration();
        EliteSession.eLog.debug(TAG, "Profile " + ssid + " added as network " + networkId);
    }

    /**
     * createProfile and setAuthenticationMethod both delegate to apply and behave the same.
     */
    public void createProfile(String authMethod) {
        apply(authMethod);
    }

    public void setAuthenticationMethod(String authMethod) {
        apply(authMethod);
    }

    /**
     * Maps a normalised method name to its EAP constant. Eap.NONE serves as the unknown marker
     * that apply checks.
     */
    private static int eapMethod(String method) {
        if (method.equals("PEAP")) {
            return WifiEnterpriseConfig.Eap.PEAP;
        } else if (method.equals("TLS")) {
            return WifiEnterpriseConfig.Eap.TLS;
        } else if (method.equals("TTLS")) {
            return WifiEnterpriseConfig.Eap.TTLS;
        } else if (method.equals("PWD")) {
            return WifiEnterpriseConfig.Eap.PWD;
        } else if (method.equals("SIM")) {
            return WifiEnterpriseConfig.Eap.SIM;
        } else if (method.equals("AKA")) {
            return WifiEnterpriseConfig.Eap.AKA;
        }
        return WifiEnterpriseConfig.Eap.NONE;
    }
}

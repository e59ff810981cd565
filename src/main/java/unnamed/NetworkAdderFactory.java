/*
 * Turns a saved connection into a platform Wi-Fi configuration and adds it. getNetworkAdder reads
 * the security string and picks one of four adders. All of them share BaseAdder.addNetwork: it
 * quotes the SSID, lets the subclass fill in key management and key through configure, then adds
 * and saves the network. A missing SSID or an unusable key stops before the platform is touched
 * and gives -1.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;

import com.welnolio.wifi.pojo.PojoConnection;

import java.util.Locale;

/**
 * Picks the NetworkAdder for a connection's security: open, WEP, WPA/WPA2 PSK or EAP (802.1X).
 */
public class NetworkAdderFactory {

    static NetworkAdder getNetworkAdder(PojoConnection connection) {
        // Upper-casing with a fixed locale keeps the matching the same on every device; a null
        // security counts as empty and so as open.
        String security = connection.getSecurity() == null ? "" : connection.getSecurity().toUpperCase(Locale.US);
        if (security.length() == 0 || security.equals("OPEN") || security.equals("NONE")) {
            return new OpenAdder();
        } else if (security.contains("WEP")) {
            return new WepAdder();
        } else if (security.contains("EAP") || security.contains("802.1X")) {
            return new EapAdder();
        } else if (security.contains("PSK") || security.contains("WPA")) {
            return new PskAdder();
        }
        // A string that matches none of the words, such as "FOO", is refused here rather than
        // guessed.
        throw new IllegalArgumentException("Unsupported security " + connection.getSecurity());
    }

    /**
     * The platform expects an ASCII SSID or passphrase in double quotes; an unquoted value is read
     * as hex.
     */
    static String quote(String s) {
        return "\"" + s + "\"";
    }

    /**
     * True when the string has one of the given lengths and is all hex digits; for example
     * "0a1B2c3D4e" matches length 10, while a 10-character key containing "g" does not.
     */
    static boolean isHex(String s, int... lengths) {
        for (int length : lengths) {
            if (s.length() == length && s.matches("[0-9A-Fa-f]+")) {
                return true;
            }
        }
        return false;
    }

    /** Adds the configuration; a configuration the platform refuses gives -1. */
    abstract static class BaseAdder implements NetworkAdder {
        @Override
        public int addNetwork(Context context, PojoConnection connection) {
            // An empty SSID cannot name a network, so nothing is added.
            if (connection.getSsid() == null || connection.getSsid().length() == 0) {
                return -1;
            }
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quote(connection.getSsid());
            if (!configure(config, connection)) {
                return -1;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int id = wifiManager.addNetwork(config);
            // -1 is the platform's refusal, so only an accepted configuration is saved.
            if (id != -1) {
                wifiManager.saveConfiguration();
            }
            return id;
        }

        /** Fills in the security; false when the connection's key cannot be used. */
        abstract boolean configure(WifiConfiguration config, PojoConnection connection);
    }

    static class OpenAdder extends BaseAdder {
        @Override
        boolean configure(WifiConfiguration config, PojoConnection connection) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            return true;
        }
    }

    static class WepAdder extends BaseAdder {
        @Override
        boolean configure(WifiConfiguration config, PojoConnection connection) {
            String key = connection.getPassword();
            // Without a key a WEP network cannot be joined, so the adder refuses rather than
            // adding it keyless.
            if (key == null || key.length() == 0) {
                return false;
            }
            // 10, 26 or 58 hex digits are a raw key; anything else is an ASCII key.
            config.wepKeys[0] = isHex(key, 10, 26, 58) ? key : quote(key);
            // Key slot 0 is the only one filled, so it must also be the transmit key.
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            // Both open and shared-key authentication are allowed, so either mode the access point
            // uses can be joined.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            return true;
        }
    }

    static class PskAdder extends BaseAdder {
        @Override
        boolean configure(WifiConfiguration config, PojoConnection connection) {
            String key = connection.getPassword();
            // A passphrase has 8 to 63 characters; 64 hex digits are a raw key.
            if (key == null) {
                return false;
            } else if (isHex(key, 64)) {
                config.preSharedKey = key;
            } else if (key.length() >= 8 && key.length() <= 63) {
                config.preSharedKey = quote(key);
            } else {
                return false;
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            return true;
        }
    }

    /** EAP-TTLS (realm RealmEapttls), PEAP or SIM, with the subscriber's identity. */
    static class EapAdder extends BaseAdder {
        @Override
        boolean configure(WifiConfiguration config, PojoConnection connection) {
            // The identity and realm come from the app-wide settings, not from the connection.
            PreferenceStore preferences = AppConfig.getInstance().getPreferences();
            String security = connection.getSecurity().toUpperCase(Locale.US);
            WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
            // SIM authentication uses the SIM card itself, so no identity or password is needed.
            if (security.contains("SIM")) {
                enterprise.setEapMethod(WifiEnterpriseConfig.Eap.SIM);
            } else {
                String identity = preferences.getString("userIdentity");
                // A missing userIdentity reads as "" from PreferenceStore, so the length test is
                // what rejects it; a null password also refuses the network.
                if (identity == null || identity.length() == 0 || connection.getPassword() == null) {
                    return false;
                }
                enterprise.setIdentity(identity);
                enterprise.setPassword(connection.getPassword());
                if (security.contains("PEAP")) {
                    enterprise.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
                    enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
                } else {
                    enterprise.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
                    enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
                    String realm = preferences.getString("RealmEapttls");
                    // An unset realm reads as "" and is left off the configuration.
                    if (realm != null && realm.length() > 0) {
                        enterprise.setRealm(realm);
                    }
                }
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig = enterprise;
            return true;
        }
    }
}

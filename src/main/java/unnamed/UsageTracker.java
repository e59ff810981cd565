/*
 * Holds the session's current Wi-Fi connection and connected flag in a process-wide singleton that
 * notifies observers when save is called. The setters only store values, so a writer sets the
 * connection and the flag first and then calls save. All access to the state is synchronized on
 * the instance.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welnolio.wifi.pojo.PojoConnection;

/**
 * The current Wi-Fi connection of the session and whether it is up. The Wi-Fi receivers set it and
 * call save(), which tells the observers (the Dashboard) about the change.
 */
public class UsageTracker extends UsageSubject {
    private static UsageTracker instance;

    private PojoConnection connection;
    private boolean connected;
    /**
     * Survives a later setConnection(null), so it still names the network saved before the
     * disconnect.
     */
    private String lastSsid;

    public static synchronized UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker();
        }
        return instance;
    }

    public synchronized void setConnection(PojoConnection connection) {
        this.connection = connection;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Keeps the connection's SSID as the last one and tells the observers. */
    public void save() {
        synchronized (this) {
            // A null connection leaves lastSsid unchanged.
            if (connection != null) {
                lastSsid = connection.getSsid();
            }
        }
        // Observers are told after the lock is released, and they run on the thread that called
        // save.
        notifyObservers();
    }

    public synchronized PojoConnection getNetwork() {
        return connection;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getSsid() {
        return connection == null ? null : connection.getSsid();
    }

    public synchronized String getLastSsid() {
        return lastSsid;
    }

    /** A network that logs in with the SIM card (EAP-SIM or EAP-AKA). */
    public synchronized boolean isSimNetwork() {
        String security = connection == null ? null : connection.getSecurity();
        // Matching is by substring and ignores case, so security strings such as "EAP-SIM" or
        // "eap-aka" count. A null connection or security gives false.
        return security != null && (security.toUpperCase().contains("SIM") || security.toUpperCase().contains("AKA"));
    }

    /** The SIM card's operator, shown beside the SSID of a SIM network. */
    public String getSimInfo() {
        // Reads no tracker state and so takes no lock. With no telephony service it answers the
        // empty string.
        TelephonyManager tm = (TelephonyManager) AppConfig.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperatorName();
    }
}

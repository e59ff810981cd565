/*
 * execute hands read to the main thread, or runs it inline when already there. read asks WifiUtils
 * for the SSID, takes a known network from AppDatabase or builds one holding only the SSID, and
 * writes the SSID to the get_last_connection_ssid preference before comparing with the tracker.
 * The static current is shared by all instances and is set on every read that gets that far.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.welnolio.easyconnect.EliteConnect;
import com.welnolio.wifi.pojo.PojoConnection;
import com.elitecorelib.core.EliteSession;

/**
 * Reads the Wi-Fi network the device is connected to into UsageTracker (whose observers are
 * screens, so the update runs on the main thread) and remembers its SSID as the last one. At
 * startup the state is saved whatever it is; later runs save only a change.
 */
public class CurrentConnection implements ScheduledTask {

    /** The connection of the last read; never null, with a null SSID until one is seen. */
    public static PojoConnection current = new PojoConnection();

    /**
     * Stays true until setStartup(false) is called, so until then every run saves.
     */
    private boolean startup = true;

    public void setStartup(boolean startup) {
        this.startup = startup;
    }

    @Override
    public String getName() {
        return "CurrentConnection";
    }

    @Override
    public void execute() {
        Runnable read = new Runnable() {
            @Override
            public void run() {
                read();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            read.run();
        } else {
            new Handler(Looper.getMainLooper()).post(read);
        }
    }

    private void read() {
        try {
            String ssid = WifiUtils.getSsid(EliteConnect.getInstance().getContext());
            UsageTracker tracker = UsageTracker.getInstance();
            boolean connected = ssid != null;
            // When not connected, the previous connection is kept and handed to the tracker with
            // connected false.
            PojoConnection connection = current;
            if (connected) {
                AppDatabase db = AppDatabase.getInstance();
                db.open();
                connection = db.getConnection(ssid);
                db.close();
                if (connection == null) {
                    connection = new PojoConnection();
                    connection.setSsid(ssid);
                }
                AppConfig.getInstance().getPreferences().setString("get_last_connection_ssid", ssid);
            }
            // For example, if the tracker holds "A" connected and the SSID is now "B", or is now
            // null, both count as a change; "A" again does not.
            boolean changed = connected != tracker.isConnected() || (connected && !ssid.equals(tracker.getSsid()));
            current = connection;
            if (startup || changed) {
                tracker.setConnection(connection);
                tracker.setConnected(connected);
                tracker.save();
            }
            EliteSession.eLog.debug("CurrentConnection", "current SSID " + ssid);
        } catch (Exception e) {
            // Any failure is only logged, and the rest of that run is left undone.
            EliteSession.eLog.error("CurrentConnection", e.getMessage());
        }
    }
}

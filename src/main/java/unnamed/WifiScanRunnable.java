/*
 * Each run creates a new CurrentConnection, clears its startup flag with setStartup(false) and
 * executes it once.
 */
package unnamed;

import com.welnolio.easyconnect.task.impl.StartupTaskWifiScan;

public class WifiScanRunnable implements Runnable {
    final StartupTaskWifiScan scan;

    public WifiScanRunnable(StartupTaskWifiScan scan) {
        this.scan = scan;
    }

    @Override
    public void run() {
        CurrentConnection current = new CurrentConnection();
        current.setStartup(false);
        current.execute();
    }
}

/*
 * Stops the periodic Wi-Fi scan by delegating to the scan task's static cancel.
 */
package unnamed;

import com.welnolio.easyconnect.task.impl.StartupTaskWifiScan;

/**
 * Ends the periodic Wi-Fi scan StartupTaskWifiScan runs.
 */
public class WifiScanCanceller {

  public void cancel() {
    StartupTaskWifiScan.cancel();
  }
}

/*
 * execute asks EliteConnect's WifiManager for a scan only when Wi-Fi is on, and logs whether the
 * request was accepted. The results arrive later by broadcast, not from this call.
 */
package com.welnolio.easyconnect.task.impl;

import android.net.wifi.WifiManager;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

import unnamed.ScheduledTask;

/**
 * Starts one Wi-Fi scan when the app starts, so scan results are at hand for the receivers and
 * screens that read them.
 */
public class StartupTaskWifiNetworkScan implements ScheduledTask {

    @Override
    public String getName() {
        return "StartupTaskWifiNetworkScan";
    }

    @Override
    public void execute() {
        WifiManager wifiManager = EliteConnect.getInstance().getWifiManager();
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            // startScan's boolean says only whether the request was accepted. A false result is
            // logged and not retried.
            EliteSession.eLog.debug("StartupTaskWifiNetworkScan", "scan started: " + wifiManager.startScan());
        }
    }
}

/*
 * execute runs count about every second on the main thread through
 * StartupTaskDurationCount.repeat. It keeps its own runner, so this loop and the duration loop can
 * run side by side. count records the session's starting download, upload and combined totals
 * once, then writes the differences from them on each tick.
 */
package com.welnolio.easyconnect.task.impl;

import android.net.TrafficStats;
import android.net.wifi.WifiManager;

import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.ScheduledTask;

/**
 * Counts the data of the Wi-Fi session every second while Wi-Fi is on, from the device's
 * TrafficStats totals: the first count after WifiStateReceiver zeroed DATAUSAGEATSTARTUP takes
 * the totals as the session's start; then CURRENTWIFIDOWNLOADDATA and CURRENTWIFIUPLOADDATA are
 * the bytes since, and CURRENTDATAUSAGE both together in kilobytes.
 */
public class StartupTaskUsageCount implements ScheduledTask {

    private static Runnable ticker;

    @Override
    public String getName() {
        return "StartupTaskUsageCount";
    }

    @Override
    public void execute() {
        ticker = StartupTaskDurationCount.repeat(ticker, StartupTaskUsageCount::count);
    }

    static void count() {
        WifiManager wifiManager = EliteConnect.getInstance().getWifiManager();
        // These are device-wide totals over all interfaces, not Wi-Fi alone. Counting only while
        // Wi-Fi is on is what ties them to the Wi-Fi session.
        long download = TrafficStats.getTotalRxBytes();
        long upload = TrafficStats.getTotalTxBytes();
        // TrafficStats answers UNSUPPORTED (-1) on devices that do not count.
        if (wifiManager == null || !wifiManager.isWifiEnabled() || download < 0 || upload < 0) {
            return;
        }
        PreferenceStore settings = AppConfig.getInstance().getPreferences();
        long total = download + upload;
        // A total below the start means the device counters restarted (reboot): start again.
        if (settings.getLong("DATAUSAGEATSTARTUP") == 0 || total < settings.getLong("DATAUSAGEATSTARTUP")) {
            // All three starting values are set together, so the three differences below share one
            // start.
            settings.setLong("DATAUSAGEATSTARTUP", total);
            settings.setLong("DOWNLOADDATAATSTARTUP", download);
            settings.setLong("UPLOADDATAATSTARTUP", upload);
        }
        // Math.max(0, ...) keeps a single direction from going negative when that counter alone
        // falls below its start value.
        update(settings, "CURRENTWIFIDOWNLOADDATA", Math.max(0, download - settings.getLong("DOWNLOADDATAATSTARTUP")));
        update(settings, "CURRENTWIFIUPLOADDATA", Math.max(0, upload - settings.getLong("UPLOADDATAATSTARTUP")));
        // Never negative, because the reset above ensures total is at least the start. Integer
        // division truncates: 3 000 bytes since the start give 2 KB, and anything under 1 024
        // bytes gives 0.
        update(settings, "CURRENTDATAUSAGE", (total - settings.getLong("DATAUSAGEATSTARTUP")) / 1024);
    }

    /** Writes the value only when it changed, as most seconds nothing is sent or received. */
    private static void update(PreferenceStore settings, String key, long value) {
        // The contains check forces the first write, even when the value equals what getLong
        // returns for a missing key.
        if (settings.getLong(key) != value || !settings.contains(key)) {
            settings.setLong(key, value);
        }
    }
}

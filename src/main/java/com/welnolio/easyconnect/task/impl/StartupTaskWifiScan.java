/*
 * start reads the interval, cancels any running schedule and posts a self-reposting runner on a
 * shared main-thread Handler; cancel removes that runner. Both work under the class lock. cancel
 * also creates the Handler, so start depends on calling it first.
 */
package com.welnolio.easyconnect.task.impl;

import android.os.Handler;
import android.os.Looper;

import com.elitecorelib.core.EliteSession;

import unnamed.AppConfig;
import unnamed.ScheduledTask;
import unnamed.WifiScanRunnable;

/**
 * Reads the current Wi-Fi connection again (WifiScanRunnable) every WIFISCANINTERVAL minutes,
 * the first time one interval from now. One schedule runs at a time; cancel() ends it.
 */
public class StartupTaskWifiScan implements ScheduledTask {

    private static Handler handler;
    private static Runnable repeat;

    @Override
    public String getName() {
        return "StartupTaskWifiScan";
    }

    @Override
    public void execute() {
        start();
    }

    public void start() {
        // WIFISCANINTERVAL is in minutes: 5 gives 5 * 60 * 1000 = 300 000 ms. The 60L makes the
        // product a long, so large values do not overflow int.
        final long interval = AppConfig.getInstance().getPreferences().getInt("WIFISCANINTERVAL") * 60L * 1000L;
        synchronized (StartupTaskWifiScan.class) {
            // Must run first, because it removes the old runner and makes sure handler exists
            // before it is used below.
            cancel();
            // A zero or negative interval leaves no schedule running, which turns the repeat off.
            if (interval <= 0) {
                return;
            }
            // Created once per start and reused on every run of the schedule.
            final Runnable scan = new WifiScanRunnable(this);
            repeat = new Runnable() {
                @Override
                public void run() {
                    scan.run();
                    // Reposts itself after each scan, so runs are spaced by the interval plus the
                    // time the scan takes.
                    handler.postDelayed(this, interval);
                }
            };
            handler.postDelayed(repeat, interval);
        }
        EliteSession.eLog.debug("StartupTaskWifiScan", "wifi scan every " + interval + " ms");
    }

    /** Ends the running schedule, if any. */
    public static void cancel() {
        synchronized (StartupTaskWifiScan.class) {
            // Rebuilt if it is missing or not bound to the main looper, so the scans always run on
            // the main thread.
            if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (repeat != null) {
                handler.removeCallbacks(repeat);
                repeat = null;
            }
        }
    }
}

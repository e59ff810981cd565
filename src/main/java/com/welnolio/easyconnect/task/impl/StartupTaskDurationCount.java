/*
 * execute starts a main-thread loop through repeat, which calls count once right away and then
 * about every second. StartupTaskUsageCount uses the same repeat and shares its single Handler.
 * count keeps TIMEATSTARTUP as the session start and rewrites CURRENTUSEDTIME on each tick, so
 * zeroing TIMEATSTARTUP from outside begins a new session on the next tick.
 */
package com.welnolio.easyconnect.task.impl;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.welnolio.easyconnect.EliteConnect;

import java.util.Date;

import unnamed.AppConfig;
import unnamed.PreferenceStore;
import unnamed.ScheduledTask;

/**
 * Counts the used time of the Wi-Fi session every second while Wi-Fi is on: the session starts
 * (TIMEATSTARTUP, FULLSTARTUPTIME) at the first count after WifiStateReceiver zeroed it, and
 * CURRENTUSEDTIME is the time since then, in milliseconds.
 */
public class StartupTaskDurationCount implements ScheduledTask {

    static final long TICK_MS = 1000;
    private static Handler handler;
    private static Runnable ticker;

    @Override
    public String getName() {
        return "StartupTaskDurationCount";
    }

    @Override
    public void execute() {
        // Passing the old runner stops it first, so calling execute again never leaves two loops
        // running for this task.
        ticker = repeat(ticker, StartupTaskDurationCount::count);
    }

    /** Runs count on the main thread every TICK_MS, in place of the runner previous. */
    static synchronized Runnable repeat(Runnable previous, final Runnable count) {
        // The Handler is created lazily and shared by every caller of repeat. synchronized keeps
        // two callers from both creating it or from racing on the removal.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                count.run();
                // Reposted after count runs, so ticks are spaced by TICK_MS plus the time count
                // takes. The loop continues until removeCallbacks is given this runner.
                handler.postDelayed(this, TICK_MS);
            }
        };
        // The first count runs on the next turn of the main loop, not one second later.
        handler.post(ticker);
        return ticker;
    }

    static void count() {
        WifiManager wifiManager = EliteConnect.getInstance().getWifiManager();
        // Nothing is written while Wi-Fi is off, so CURRENTUSEDTIME keeps its last value.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        PreferenceStore settings = AppConfig.getInstance().getPreferences();
        long now = System.currentTimeMillis();
        long start = settings.getLong("TIMEATSTARTUP");
        // A value of 0 marks a reset session. A start later than now, which happens after the
        // clock is set back, is also treated as a new start, so the used time never goes negative.
        if (start == 0 || start > now) {
            start = now;
            settings.setLong("TIMEATSTARTUP", start);
            settings.setString("FULLSTARTUPTIME", new Date(start).toString());
        }
        // E.g. a start of 10 000 and now of 75 000 give 65 000 ms used.
        settings.setLong("CURRENTUSEDTIME", now - start);
    }
}

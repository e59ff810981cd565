/*
 * An Android service that seeds the current position from the network provider's last known fix
 * when it is created, then asks that provider for further updates. Every fix goes through
 * onLocationChanged to both AppUtils.setCurrentLocation and EliteConnect.setLocation. It registers
 * itself in AppUtils.runningLocationService on create and clears that field on destroy only if the
 * field still holds this instance. To stop it, callers set stopRequested and then send another
 * start command.
 */
package com.welnolio.easyconnect.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.elitecorelib.core.EliteSession;
import com.google.android.gms.maps.model.LatLng;
import com.welnolio.easyconnect.EliteConnect;

import unnamed.AppUtils;

/**
 * Follows the device's position in the background from the network location provider and keeps
 * the latest fix in AppUtils (current location) and EliteConnect. While it runs,
 * AppUtils.runningLocationService holds it. A start request made while stopRequested is set stops
 * it instead.
 */
public class BackgroundLocationService extends Service implements LocationListener {
    private static final String TAG = "BackgroundLocationService";
    /**
     * Passed to requestLocationUpdates as minTime and minDistance: 60 * 1000 = 60 000 ms and 50 m.
     */
    private static final long MIN_TIME_MS = 60 * 1000L;
    private static final float MIN_DISTANCE_M = 50f;

    /**
     * Read only in onStartCommand, so setting it has no effect until the next start command
     * arrives.
     */
    public static boolean stopRequested;

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before location setup, so the instance is recorded even when the location
        // calls below fail.
        AppUtils.runningLocationService = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                // Fed through the same handler as live fixes, so the stored position is filled at
                // once instead of after the first update.
                onLocationChanged(last);
            }
            // The listener is this service. onCreate runs on the main thread, so the callbacks
            // arrive on the main looper.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, this);
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no network provider: nothing to follow.
            EliteSession.eLog.error(TAG, "Location updates unavailable: " + e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from recreating a service that was told to stop.
        // START_STICKY brings the service back after it is killed.
        if (stopRequested) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the updates so the provider no longer calls this instance once it is gone.
        locationManager.removeUpdates(this);
        // Compares by identity, so a newer instance that has already registered itself is not
        // cleared.
        if (AppUtils.runningLocationService == this) {
            AppUtils.runningLocationService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppUtils.setCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        EliteConnect.getInstance().setLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

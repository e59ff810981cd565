/*
 * An IntentService that reads SecretKey and userIdentity on each start and builds one JSON body
 * from them. It sends that body to syncLocation, then to getWifiData when wifiSetting is SERVER,
 * waiting for each reply in turn. storeLocations decides whether the next sync time moves forward,
 * and storeWifiProfiles hands the profiles to AppUtils. Any exception ends the run, so a failed
 * location call also skips the Wi-Fi profile request.
 */
package com.welnolio.easyconnect.services;

import android.app.IntentService;
import android.content.Intent;

import com.elitecorelib.core.EliteSession;
import com.welnolio.easyconnect.database.pojo.PojoLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseLocation;
import com.welnolio.easyconnect.database.pojo.PojoServiceResponseWiFiData;
import com.welnolio.easyconnect.database.pojo.PojoWiFiProfiles;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.AppUtils;
import unnamed.JsonMapper;
import unnamed.PreferenceStore;
import unnamed.ServerRequestTask;

/**
 * Background sync with the backend for a registered subscriber (SecretKey and userIdentity set):
 * replaces the stored hotspot locations with syncLocation's list and, when wifiSetting is SERVER,
 * stores getWifiData's profiles. After a successful location sync it sets next_syncIntervalTime,
 * which Splash compares with the clock before starting this service again: now plus the config
 * value syncIntervalTime in minutes (one day when it is not set).
 */
public class SyncDataService extends IntentService {
    private static final String TAG = "SyncDataService";
    /**
     * Used when syncIntervalTime is absent or not a number: 24 * 60 = 1440 minutes.
     */
    private static final long DEFAULT_INTERVAL_MINUTES = 24 * 60;

    public SyncDataService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceStore settings = AppConfig.getInstance().getPreferences();
        String secretKey = settings.getString("SecretKey");
        String userIdentity = settings.getString("userIdentity");
        // Both values go into the request body. Without them the run ends before any network call,
        // and next_syncIntervalTime keeps its value.
        if (isEmpty(secretKey) || isEmpty(userIdentity)) {
            EliteSession.eLog.debug(TAG, "Not registered yet, nothing to sync");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("SecretKey", secretKey);
            params.put("operatingSystem", "ANDROID");
            params.put("userIdentity", userIdentity);
            String base = AppConfig.getServerConfig().getSERVERHOSTMONETIZATION();

            // get() waits on the IntentService worker thread, so the two requests run one after
            // the other.
            String reply = new ServerRequestTask(null, 3).execute(params.toString(), base + "syncLocation").get();
            if (storeLocations(reply)) {
                // Moves forward only when the server answered with code 1, even if the list was
                // empty. With the default interval this sets now + 1440 * 60 * 1000 = now + 86 400
                // 000 ms.
                settings.putLong("next_syncIntervalTime", System.currentTimeMillis() + intervalMillis());
            }

            // The constant is written first, so a missing setting gives false and skips the
            // profile request without failing.
            if ("SERVER".equals(settings.getString("wifiSetting"))) {
                storeWifiProfiles(new ServerRequestTask(null, 11).execute(params.toString(), base + "getWifiData").get());
            }
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "Error onHandleIntent invoking service for Sync Data " + e.getMessage());
        }
    }

    /** True when the server answered with code 1; a non-empty list then replaces the stored one. */
    private boolean storeLocations(String reply) {
        if (isEmpty(reply)) {
            return false;
        }
        PojoServiceResponseLocation response = new JsonMapper().fromJson(reply, PojoServiceResponseLocation.class);
        // A null result from fromJson is treated the same as a refused reply, so the sync time
        // stays where it was.
        if (response == null || response.getResponseCode() != 1) {
            return false;
        }
        // An empty or missing list keeps the old locations but still returns true, so the sync
        // counts as done.
        if (response.getResponseData() != null && response.getResponseData().size() > 0) {
            AppDatabase database = AppDatabase.getInstance();
            // The clear and all the inserts run between beginTransaction and endTransaction,
            // grouping them as one unit.
            database.beginTransaction();
            // The whole table is replaced, so a location the server no longer lists is dropped.
            database.clearTable("location");
            for (PojoLocation location : response.getResponseData()) {
                database.insertLocation(location.getLocationId(), location.getLocationName(), location.getLatitude(),
                        location.getLongitude(), location.getRadius(), location.getCategory(),
                        location.getLocationDescription(), location.getZoneId(), location.getParam1(), location.getParam2());
            }
            database.endTransaction();
            EliteSession.eLog.debug(TAG, response.getResponseData().size() + " locations synced");
        }
        return true;
    }

    private void storeWifiProfiles(String reply) {
        if (isEmpty(reply)) {
            return;
        }
        PojoServiceResponseWiFiData response = new JsonMapper().fromJson(reply, PojoServiceResponseWiFiData.class);
        // Any of these conditions returns without saving anything. The code is not passed back, so
        // a refused profile reply does not affect the sync time.
        if (response == null || response.getResponseCode() != 1 || response.getResponseData() == null) {
            return;
        }
        for (PojoWiFiProfiles profile : response.getResponseData()) {
            // Each profile is saved first, then its setting name with its network list. An empty
            // reply list saves nothing.
            AppUtils.saveWifiProfile(profile);
            AppUtils.saveWifiSetting(profile.getAndroidSettingName(), profile.getWifiSettingSet());
        }
    }

    private static long intervalMillis() {
        long minutes = DEFAULT_INTERVAL_MINUTES;
        // The value is trimmed before parsing, so " 30 " gives 30 minutes, i.e. 30 * 60 * 1000 = 1
        // 800 000 ms.
        String configured = AppUtils.getPreference("syncIntervalTime");
        if (configured != null) {
            try {
                minutes = Long.parseLong(configured.trim());
            } catch (NumberFormatException e) {
                // A value that is not a number keeps the one-day default instead of failing the
                // sync.
                EliteSession.eLog.error(TAG, "syncIntervalTime is not a number: " + configured);
            }
        }
        // Converts minutes to milliseconds. A value of 0 sets the next sync time to now.
        return minutes * 60 * 1000;
    }

    private static boolean isEmpty(String value) {
        // null and "" count as empty; whitespace counts as content.
        return value == null || value.length() == 0;
    }
}

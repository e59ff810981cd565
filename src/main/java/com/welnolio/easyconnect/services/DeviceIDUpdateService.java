/*
 * An IntentService whose worker thread reads deviceId_updated, loads the subscriber stored under
 * the imei preference, sends it with that id to registerUserProfile and waits for the reply. Only
 * a reply code of 1 saves the subscriber again and copies the id to deviceId. An exception, a
 * missing subscriber or any other code leaves deviceId unchanged. In every case that passes the
 * empty check, need_deviceId_updated ends as the opposite of the outcome.
 */
package com.welnolio.easyconnect.services;

import android.app.IntentService;
import android.content.Intent;

import com.welnolio.easyconnect.database.pojo.PojoConfigModelResponse;
import com.welnolio.easyconnect.database.pojo.PojoSubscriberData;
import com.elitecorelib.core.EliteSession;

import unnamed.AppConfig;
import unnamed.AppDatabase;
import unnamed.JsonMapper;
import unnamed.PreferenceStore;
import unnamed.ServerRequestTask;

/**
 * Sends the push registration id the device got anew (pref deviceId_updated) to the backend in
 * the registration request (registerUserProfile, request 1), with the subscriber stored for this
 * device. When the backend accepts it, the id becomes deviceId; otherwise need_deviceId_updated
 * asks the next start to register for push again.
 */
public class DeviceIDUpdateService extends IntentService {

    private static final String TAG = "DeviceIDUpdateService";

    public DeviceIDUpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceStore prefs = AppConfig.getInstance().getPreferences();
        String newId = prefs.getString("deviceId_updated");
        // An empty id means no new registration id is waiting, so nothing is sent and both flags
        // keep their values.
        if (newId.length() == 0) {
            return;
        }
        boolean updated = false;
        try {
            AppDatabase db = AppDatabase.getInstance();
            // The database is open only around each access and is closed before the network call,
            // so it is not held open while waiting for the server.
            db.open();
            PojoSubscriberData subscriber = db.getSubscriber(prefs.getString("imei"));
            db.close();
            if (subscriber != null) {
                subscriber.setDeviceId(newId);
                JsonMapper mapper = new JsonMapper();
                // get() blocks until the task finishes. That is acceptable here because
                // onHandleIntent runs off the main thread.
                String reply = new ServerRequestTask(null, 1).execute(mapper.toJson(subscriber),
                        AppConfig.getServerConfig().getSERVERHOSTMONETIZATION() + "registerUserProfile").get();
                // A null response counts as a failure, and so does any exception thrown while
                // parsing.
                PojoConfigModelResponse response = mapper.fromJson(reply, PojoConfigModelResponse.class);
                if (response != null && response.getResponseCode() == 1) {
                    db.open();
                    // The subscriber is saved with its new deviceId only after the backend has
                    // accepted it, so the stored row matches the server.
                    db.saveSubscriber(subscriber);
                    db.close();
                    updated = true;
                }
            }
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "device id update failed: " + e.getMessage());
        }
        if (updated) {
            prefs.putString("deviceId", newId);
        }
        // Ends as false after a success and true after any failure, e.g. when no subscriber is
        // stored.
        prefs.putBoolean("need_deviceId_updated", !updated);
        EliteSession.eLog.info(TAG, "device id updated: " + updated);
    }
}

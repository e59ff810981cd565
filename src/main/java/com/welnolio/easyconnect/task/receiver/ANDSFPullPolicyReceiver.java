/*
 * On each broadcast it refreshes its public preferences and callback fields, then posts an
 * AndsfPolicyRequest to the main thread, handing it this receiver and the context. The receiver
 * does no pulling itself.
 */
package com.welnolio.easyconnect.task.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welnolio.easyconnect.EliteConnect;
import com.elitecorelib.core.EliteSession;

import unnamed.AndsfPolicyRequest;
import unnamed.AppConfig;
import unnamed.PolicyCallback;
import unnamed.PreferenceStore;

/**
 * Pulls the network policy from the ANDSF server (AppUtils.pullPolicy sends the broadcast). The
 * reply goes to the screen on display when it is a PolicyCallback (Preferences).
 */
public class ANDSFPullPolicyReceiver extends BroadcastReceiver {
    /**
     * Public and set again in each onReceive before the request is posted, so whatever is given
     * this receiver sees the current values.
     */
    public PreferenceStore preferences;
    public String tag = "ANDSFPullPolicyReceiver";
    public PolicyCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = AppConfig.getInstance().getPreferences();
        Activity activity = EliteConnect.getInstance().getActivity();
        // Null when no activity is shown or the activity does not implement PolicyCallback. The
        // request is posted either way.
        callback = activity instanceof PolicyCallback ? (PolicyCallback) activity : null;
        EliteSession.eLog.debug(tag, "Policy pull requested, callback " + callback);
        // The request shows a toast and starts an AsyncTask, so it runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new AndsfPolicyRequest(this, context));
    }
}

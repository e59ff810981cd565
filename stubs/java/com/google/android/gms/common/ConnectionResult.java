// Stand-in for Google Play services' ConnectionResult (not the real library). A result may carry
// the Intent of the screen that resolves it (the stand-in's account picker for SIGN_IN_REQUIRED).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return errorCode != SUCCESS && resolution != null;
    }

    /**
     * Starts the stored Intent as an activity, where the library holds a PendingIntent and starts
     * it through startIntentSenderForResult.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
        }
        activity.startActivityForResult(resolution, requestCode);
    }

    public int getErrorCode() {
        return errorCode;
    }
}

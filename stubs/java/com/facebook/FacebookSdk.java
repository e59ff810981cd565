// Stand-in for the Facebook SDK's FacebookSdk (not the real SDK; no network, no Facebook app).
// It only remembers the application context it is initialised with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}

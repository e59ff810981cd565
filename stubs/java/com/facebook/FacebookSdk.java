// Stand-in for the Facebook SDK's FacebookSdk (not the real SDK; no network, no Facebook app).
// There is nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /**
     * Empty here, where the SDK loads its settings, such as the app id, from the manifest.
     */
    public static void sdkInitialize(Context context) {
    }
}

// Stand-in for the Facebook SDK's AccessToken (not the real SDK). A token exists only when a
// test's own call hands one in (as the result of the login screen); the profile JSON handed with
// it is what a Graph "me" request for this token returns.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    /**
     * Held only in memory here, where the SDK keeps the current token cached across app restarts.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}

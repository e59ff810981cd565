// Stand-in for the Facebook SDK's GraphRequest (not the real SDK; it calls no Graph API). A "me"
// request answers, later on the UI thread, with the profile handed in with the access token by a
// test's own call, or with no user and a "not signed in" error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The "me" profile is answered whole, whatever fields are asked for. */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Returns nothing here, where the SDK hands back the GraphRequestAsyncTask it starts.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = (accessToken != null) ? accessToken.getProfile() : null;
                callback.onCompleted(user, new GraphResponse(user, (user == null) ? "not signed in" : null));
            }
        });
    }
}

// Stand-in for the Facebook SDK's LoginManager (not the real SDK; no Facebook app or web login).
// A login starts the login screen for a result; nothing answers it, so the user stays not signed
// in, unless a test's own call delivers that result: RESULT_OK with EXTRA_ACCESS_TOKEN (and
// optionally EXTRA_PROFILE, the Graph profile JSON) is a success, RESULT_CANCELED a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.ACCESS_TOKEN";
    public static final String EXTRA_PROFILE = "com.facebook.login.PROFILE";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Passes the permissions on unchecked, where the SDK throws on a publish or manage permission
     * in a read login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setClassName(activity, "com.facebook.FacebookActivity");
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /**
     * A CallbackManager not made by the Factory fails the cast with a ClassCastException, where
     * the SDK throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
            }
        });
    }

    void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String token = (data != null) ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Login failed: no access token"));
            return;
        }
        JSONObject profile = null;
        String profileJson = data.getStringExtra(EXTRA_PROFILE);
        if (profileJson != null) {
            try {
                profile = new JSONObject(profileJson);
            } catch (JSONException e) {
                callback.onError(new FacebookException("Login failed: " + e.getMessage()));
                return;
            }
        }
        AccessToken accessToken = new AccessToken(token, profile);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void logOut() {
        // Clears only the token, where the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

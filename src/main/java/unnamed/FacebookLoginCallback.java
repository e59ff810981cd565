/*
 * Receives the outcome of a Facebook login for RegistrationActivity. On success it requests the
 * logged-in user's profile from the Graph API with a fixed field list, and
 * FacebookProfileRequestCallback handles the reply asynchronously. Cancel and error outcomes are
 * logged.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.elitecorelib.core.EliteSession;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import zw.co.econet.wifizone.ui.RegistrationActivity;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {
  final RegistrationActivity activity;

  public FacebookLoginCallback(final RegistrationActivity activity) {
    this.activity = activity;
  }

  public void fetchFacebookProfile(final LoginResult loginResult) {

    EliteSession.eLog.debug("FacebookLoginCallback", "access token received");
    // newMeRequest targets the user who owns the access token returned with this login result.
    final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
        new FacebookProfileRequestCallback(this));
    final Bundle parameters = new Bundle();
    parameters.putString("fields", "id,name,email,gender, birthday");
    request.setParameters(parameters);
    // Returns at once; the profile arrives later in FacebookProfileRequestCallback.onCompleted.
    request.executeAsync();
  }

  @Override
  public void onCancel() {
    EliteSession.eLog.error("RegistrationActivity", " Facebook login cancel");
    new Intent().putExtra("RESPONSE", "cancel");
  }

  @Override
  public void onError(final FacebookException e) {
    EliteSession.eLog.error("RegistrationActivity", e.getMessage());
    new Intent().putExtra("RESPONSE", "error");
  }

  @Override
  public void onSuccess(final LoginResult loginResult) {
    fetchFacebookProfile(loginResult);
  }
}

/*
 * Sends the username and password as form fields to the address saved under "location" in the
 * session's replies.
 */
package unnamed;

/** Any other gateway: the credentials are posted to the login page it redirected to. */
public class LoginPageProvider extends ProviderAuthenticator {
    @Override
    public void authenticate(String username, String password) {
        WisprSession.send(WisprSession.replies.get("location"), form("username", username, "password", password));
    }
}

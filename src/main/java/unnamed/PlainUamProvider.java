/*
 * Sends one logon request to the UAM address; for example username "a b" goes as username=a+b, and
 * the gateway's answer is left to WisprSession.
 */
package unnamed;

/** UAM gateway without a challenge: logs on with the plain password. */
public class PlainUamProvider extends ProviderAuthenticator {
    @Override
    public void authenticate(String username, String password) {
        WisprSession.send(uamAddress("logon") + "?" + form("username", username, "password", password), null);
    }
}

/*
 * Logs in by posting the username, the password and fixed form fields to the LoginURL gathered
 * during detection. The probe address goes along as OriginatingServer.
 */
package unnamed;

/** WISPr smart-client login: the credentials are posted to the LoginURL of the gateway's XML. */
public class WisprProvider extends ProviderAuthenticator {
    @Override
    public void authenticate(String username, String password) {
        WisprSession.send(WisprSession.replies.get("LoginURL"), form("UserName", username, "Password", password,
                "button", "Login", "FNAME", "0", "OriginatingServer", AppUtils.getValue("wispr_probe_url")));
    }
}

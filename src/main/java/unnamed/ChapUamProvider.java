/*
 * Computes the CHAP response and sends the logon through WisprSession. Any failure is stored as a
 * message under "error" in WisprSession.replies instead of being thrown.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * UAM gateway with a challenge (uamip, uamport, challenge in its redirect): logs on with the CHAP
 * response MD5(0x00 + password + challenge).
 */
public class ChapUamProvider extends ProviderAuthenticator {
    @Override
    public void authenticate(String username, String password) {
        try {
            String challenge = WisprSession.replies.get("challenge");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((byte) 0);
            md5.update((password == null ? "" : password).getBytes("UTF-8"));
            // The challenge is read as hex pairs, so "0aff" gives the bytes 0x0a and 0xff. An odd
            // last character is skipped, and a null challenge throws and ends up under "error".
            for (int i = 0; i + 1 < challenge.length(); i += 2) {
                md5.update((byte) Integer.parseInt(challenge.substring(i, i + 2), 16));
            }
            StringBuilder response = new StringBuilder();
            for (byte b : md5.digest()) {
                response.append(String.format("%02x", b & 0xff));
            }
            WisprSession.send(uamAddress("logon") + "?" + form("username", username, "response", response.toString()), null);
        } catch (Exception e) {
            WisprSession.replies.put("error", String.valueOf(e.getMessage()));
        }
    }
}

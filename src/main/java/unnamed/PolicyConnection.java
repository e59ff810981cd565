/*
 * PolicyManager only uses a set whose connection has a non-null ssid.
 */
package unnamed;

/** The WPA/WPA2 PSK network a policy set points at. */
public class PolicyConnection {
    public String ssid;
    public String password;
}

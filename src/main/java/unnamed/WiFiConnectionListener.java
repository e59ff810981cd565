/*
 * Two callbacks: whether an SSID was found in range, and the connection outcome as a status
 * string.
 */
package unnamed;

/**
 * Receives the results of WiFiConnector: whether an SSID is in range, and the connection status
 * ("CONNECTED" or "NOTCONNECTED").
 */
public interface WiFiConnectionListener {
    void onWiFiInRange(boolean inRange);

    void onConnectionStatus(String status);
}

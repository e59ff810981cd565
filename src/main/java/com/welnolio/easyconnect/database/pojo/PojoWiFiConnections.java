/*
 * Read-only holder filled by JSON mapping. toString returns the bare SSID, or null when it is
 * absent, so a list of these prints as its SSIDs.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * One network of a Wi-Fi profile in a getWifiData reply.
 */
public class PojoWiFiConnections {
    private String ssidName;

    public String getSsidName() {
        return ssidName;
    }

    @Override
    public String toString() {
        return ssidName;
    }
}

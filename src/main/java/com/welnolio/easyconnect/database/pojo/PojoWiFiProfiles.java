/*
 * Read-only holder filled by JSON mapping. SyncDataService saves each profile whole, then saves
 * its setting name together with its network list as a Wi-Fi setting.
 */
package com.welnolio.easyconnect.database.pojo;

import java.util.List;

/**
 * One Wi-Fi profile of a getWifiData reply: its Android setting name and the networks
 * (wifiSettingSet) it holds.
 */
public class PojoWiFiProfiles {
    private String androidSettingName;
    private List<PojoWiFiConnections> wifiSettingSet;

    public String getAndroidSettingName() {
        return androidSettingName;
    }

    public List<PojoWiFiConnections> getWifiSettingSet() {
        return wifiSettingSet;
    }
}

/*
 * Read-only holder filled by JSON mapping. SyncDataService stores the profiles only when the code
 * is 1 and the list is present; an empty list stores nothing.
 */
package com.welnolio.easyconnect.database.pojo;

import java.util.List;

/**
 * Reply of the backend's getWifiData request: responseCode (1 = ok) and the Wi-Fi profiles in
 * responseData.
 */
public class PojoServiceResponseWiFiData {
    private int responseCode;
    private List<PojoWiFiProfiles> responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public List<PojoWiFiProfiles> getResponseData() {
        return responseData;
    }
}

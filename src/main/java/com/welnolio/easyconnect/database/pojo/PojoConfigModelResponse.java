/*
 * Holds the parsed registerUserProfile reply. It has only getters, so JSON mapping fills its
 * fields from the reply's names.
 */
package com.welnolio.easyconnect.database.pojo;

import java.util.Map;

/**
 * Reply of the backend's registerUserProfile request: responseCode (1 = registered),
 * responseMessage, and in "responceData" (the name the app reads, spelt so) the configuration
 * values the app saves: userIdentity, SecretKey, wifiSetting, nfCallBackMode, ...
 */
public class PojoConfigModelResponse {
    private int responseCode;
    private String responseMessage;
    /**
     * Both keys and values are strings. The field is null when the reply carries no responceData.
     */
    private Map<String, String> responceData;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public Map<String, String> getResponceData() {
        return responceData;
    }
}

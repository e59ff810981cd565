/*
 * Read-only holder shared by two requests whose replies have the same shape. responseData is null
 * when the reply omits it, so callers must check it before reading userIdentity.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * Reply of the verify-OTP and updateSubscriberMobileNumber requests: responseCode (1 = ok) and
 * responseData.userIdentity.
 */
public class PojoServiceResponseVerifyOTP {
    private int responseCode;
    private IdentityData responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public IdentityData getResponseData() {
        return responseData;
    }

    public static class IdentityData {
        private String userIdentity;

        public String getUserIdentity() {
            return userIdentity;
        }
    }
}

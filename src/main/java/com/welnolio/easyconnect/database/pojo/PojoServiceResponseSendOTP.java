/*
 * Read-only holder of the send-OTP reply, filled by JSON mapping. The code sits one level down, in
 * OtpData.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * Reply of a send-OTP request: responseCode (1 = sent) and responseData.OTP.
 */
public class PojoServiceResponseSendOTP {
    private int responseCode;
    private OtpData responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public OtpData getResponseData() {
        return responseData;
    }

    public static class OtpData {
        /**
         * The upper-case name matches the reply's JSON key OTP. It is null when the reply carries
         * none.
         */
        private String OTP;

        public String getOTP() {
            return OTP;
        }
    }
}

/*
 * Read-only holder for the terms reply, filled by JSON mapping. The text and its mode are nested
 * in TermsData, so a reply without responseData makes getResponseData() return null.
 */
package com.welnolio.easyconnect.database.pojo;

/**
 * Reply carrying the terms and conditions: responseCode, responseMessage, and responseData with
 * termsAndCondition (a URL or inline HTML) and termsAndConditionMode ("URL" or inline).
 */
public class PojoServiceResponseNotification {
    private int responseCode;
    private String responseMessage;
    private TermsData responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public TermsData getResponseData() {
        return responseData;
    }

    public static class TermsData {
        private String termsAndCondition;
        /**
         * Tells how to read termsAndCondition. "URL" means it is an address to load; any other
         * value means it is the HTML itself.
         */
        private String termsAndConditionMode;

        public String getTermsAndCondition() {
            return termsAndCondition;
        }

        public String getTermsAndConditionMode() {
            return termsAndConditionMode;
        }
    }
}

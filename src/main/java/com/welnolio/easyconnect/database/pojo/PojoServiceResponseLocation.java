/*
 * Read-only reply holder filled by JSON mapping. SyncDataService treats a missing reply, or any
 * code other than 1, as a failed sync.
 */
package com.welnolio.easyconnect.database.pojo;

import java.util.List;

/**
 * Reply of the backend's syncLocation request: responseCode (1 = ok, -1 = refused) and the
 * hotspot locations in responseData.
 */
public class PojoServiceResponseLocation {
    private int responseCode;
    /**
     * A null or empty list leaves the stored locations untouched, even when the code is 1.
     */
    private List<PojoLocation> responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public List<PojoLocation> getResponseData() {
        return responseData;
    }
}

// Stand-in for the Facebook SDK's GraphResponse (not the real SDK).
package com.facebook;

import org.json.JSONObject;

/**
 * Has no getters here, where the SDK's response exposes its JSON object and error.
 */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + jsonObject + ", error: " + error + "}";
    }
}

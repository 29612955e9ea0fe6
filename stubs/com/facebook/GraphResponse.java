/** Stand-in (stubs/) for the Facebook SDK's GraphResponse: here always an error, since no request can be sent. */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphResponse {

    private final String errorMessage;

    GraphResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** JSON text {"error":{"message":...}}, since callers put the response into a JSON reply. */
    @Override
    public String toString() {
        try {
            JSONObject error = new JSONObject();
            error.put("message", errorMessage);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            return "{\"error\":{}}";
        }
    }
}

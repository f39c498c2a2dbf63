// Stand-in for Facebook's GraphResponse: carries no data.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public final JSONObject getJSONObject() {
        return null;
    }
}

/*
 * Callback that receives a JSON object on success and has no error path.
 */
package com.elnetro.osmitalia.net;

import org.json.JSONObject;

public interface SimpleCallback {
    void onSuccessResponse(JSONObject result);
}

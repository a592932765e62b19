/*
 * Callback that receives a JSON result on success or a Volley error on failure.
 */
package com.elnetro.osmitalia.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyCallback {
    void onSuccessResponse(JSONObject result);
    void onErrorResponse(VolleyError error);
}

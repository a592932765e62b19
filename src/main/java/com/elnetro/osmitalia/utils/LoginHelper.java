package com.elnetro.osmitalia.utils;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnetro.osmitalia.net.RequestHandler;
import com.elnetro.osmitalia.net.SimpleCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the bearer token of the web service. A new token is asked for each call; when none comes,
 * the callback is not called and the caller's request is not sent.
 */
public class LoginHelper {

    public static void getTokenString(Context context, SimpleCallback callback) {
        final String url = "https://app.training.example/web/web-service/token";
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("grant_type", "client_credentials");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url, postParams,
                callback::onSuccessResponse, Throwable::printStackTrace);
        RequestHandler.getInstance(context).addToRequestQueue(context, jsonObjectRequest);
    }
}

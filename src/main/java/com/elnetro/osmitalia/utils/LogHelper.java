package com.elnetro.osmitalia.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.elnetro.osmitalia.net.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the log id the server hands back (key "log"), which the next requests send again.
 */
public class LogHelper {

    private static final String PREFS_NAME = "OSMItaliaLog";
    private static final String CURRENT_LOG = "currentLog";

    /**
     * The last log id received, or 0 when none.
     */
    public static int getCurrentLog(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(CURRENT_LOG, 0);
    }

    /**
     * Keeps the response's log id; a response without one leaves the stored id as it is.
     */
    public static void setCurrentLog(Context context, JSONObject response) {
        if (response.has("log")) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(CURRENT_LOG, response.optInt("log")).apply();
        }
    }

    /**
     * Logs that the app went to the background.
     */
    public static void sendLogCloseApp(Context context) {
        VolleyRequest.startLog(context, "Chiusura App", "", "App", null, new VolleyCallback() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                try {
                    if (result.has("success") && result.getBoolean("success")) {
                        setCurrentLog(context, result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}

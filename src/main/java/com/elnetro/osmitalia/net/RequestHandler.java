package com.elnetro.osmitalia.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue. Each request is tagged with the context it was queued for, so
 * RequestQueue.cancelAll(context) drops the requests of that screen only.
 */
public class RequestHandler {

    private static RequestHandler instance;
    private RequestQueue requestQueue;

    private RequestHandler(Context context) {
        // Built as Volley.newRequestQueue builds it on current Android, without its pre-2.3 Apache HTTP branch
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHandler(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue(Context context) {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        request.setTag(context);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * An order is sent once: a long timeout and no retry.
     */
    public <T> void addToRequestQueuePayment(Context context, Request<T> request) {
        request.setTag(context);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}

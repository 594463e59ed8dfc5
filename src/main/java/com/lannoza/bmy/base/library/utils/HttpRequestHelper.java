/*
 * Keeps one Volley request queue behind a lazily created singleton. getInstance builds the helper
 * once, getRequestQueue creates the queue on its first call, and addToRequestQueue hands each
 * request to that shared queue.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 网络请求队列辅助类
 */
public class HttpRequestHelper {
    private static HttpRequestHelper helper;
    private Context context;
    private RequestQueue requestQueue;

    private HttpRequestHelper(Context context) {
        // Only the application context is kept, because the static instance outlives any activity
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * A single process-wide instance, so every screen shares one request queue.
     */
    public static synchronized HttpRequestHelper getInstance(Context context) {
        if (LangUtils.isEmpty(helper)) {
            helper = new HttpRequestHelper(context);
        }
        return helper;
    }

    public RequestQueue getRequestQueue() {
        if (LangUtils.isEmpty(requestQueue)) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> req) {
        getRequestQueue().add(req);
    }
}

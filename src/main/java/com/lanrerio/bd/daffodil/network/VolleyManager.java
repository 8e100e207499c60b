package com.lanrerio.bd.daffodil.network;

import android.content.Context;

import c.a.a.n;
import c.a.a.o;
import c.a.a.w.k;
import c.a.a.w.p;

public class VolleyManager {
    private static VolleyManager instance;
    private static Context appContext;
    private o requestQueue;

    /**
     * The Context is kept in a static field. getRequestQueue reads it, so it must be set before
     * that call.
     */
    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        new k(requestQueue,
                new k.a_2() {
                    {
                        new b.d.e_2<>(20);
                    }
                });
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored once the instance
     * exists.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = p.a(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req) {
        getRequestQueue().a(req);
    }
}

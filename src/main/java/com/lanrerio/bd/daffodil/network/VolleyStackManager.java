package com.lanrerio.bd.daffodil.network;

import android.content.Context;

import c.a.a.n;
import c.a.a.o;
import c.a.a.w.j;
import c.a.a.w.k;
import c.a.a.w.p;

public class VolleyStackManager {
    private static VolleyStackManager instance;
    private static Context appContext;
    private o requestQueue;

    private VolleyStackManager(Context context, j stack) {
        appContext = context;
        requestQueue = getRequestQueue(stack);

        new k(requestQueue,
                new k.a_2() {
                    {
                        new b.d.e_2<>(20);
                    }
                });
    }

    /**
     * The first caller's context and stack fix the queue. Stacks passed to later calls are
     * ignored.
     */
    public static synchronized VolleyStackManager getInstance(Context context, j stack) {
        if (instance == null) {
            instance = new VolleyStackManager(context, stack);
        }
        return instance;
    }

    /**
     * The stack matters only on the first call, while the queue is still null.
     */
    public o getRequestQueue(j stack) {
        if (requestQueue == null) {
            requestQueue = p.a(appContext.getApplicationContext(), stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req, j stack) {
        getRequestQueue(stack).a(req);
    }
}

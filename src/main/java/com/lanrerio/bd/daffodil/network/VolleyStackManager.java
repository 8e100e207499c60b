/*
 * Keeps a single process-wide VolleyStackManager whose RequestQueue runs on a caller-supplied
 * HurlStack, such as the one from createSslHttpStack. The stack matters only when the queue is
 * first built, and later calls reuse that queue.
 */
package com.lanrerio.bd.daffodil.network;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyStackManager {
    private static VolleyStackManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyStackManager(Context context, HurlStack stack) {
        // appContext is set before getRequestQueue runs, because building the queue reads it.
        appContext = context;
        requestQueue = getRequestQueue(stack);

        new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // The default sizeOf counts entries, so this cache holds at most 20 bitmaps,
                    // keyed by URL.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Synchronized so one instance is created. The context and stack from the first call are kept,
     * and later arguments are ignored.
     */
    public static synchronized VolleyStackManager getInstance(Context context, HurlStack stack) {
        if (instance == null) {
            instance = new VolleyStackManager(context, stack);
        }
        return instance;
    }

    public RequestQueue getRequestQueue(HurlStack stack) {
        if (requestQueue == null) {
            // The stack is used only when the queue is null; once built, the queue keeps its first
            // stack.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, HurlStack stack) {
        // The stack argument has no effect once the queue exists.
        getRequestQueue(stack).add(req);
    }
}

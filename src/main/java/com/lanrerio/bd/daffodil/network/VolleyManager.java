/*
 * Lazily creates one process-wide VolleyManager that owns a single Volley RequestQueue built from
 * the application context. Callers queue requests through addToRequestQueue.
 */
package com.lanrerio.bd.daffodil.network;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {
    private static VolleyManager instance;
    /**
     * This is static and assigned in the constructor before getRequestQueue runs, because building
     * the queue reads it.
     */
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

        new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache's default sizeOf counts entries, so at most 20 bitmaps are kept,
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
     * The method is synchronized so concurrent first calls create only one instance. The context
     * from the first call is kept, and contexts passed later are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built on the application context rather than the context passed in,
            // such as an Activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}

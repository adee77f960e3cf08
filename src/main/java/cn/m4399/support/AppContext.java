/*
 * Holds process-wide state set by init: the application context, one Volley request queue and an
 * image loader backed by an in-memory LRU cache. Before init, the queue and loader getters return
 * null. Only the context has a fallback, so resource lookups still work early.
 */
package cn.m4399.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application context and the shared Volley queue and image loader.
 */
public final class AppContext {
    private static Context sContext;
    private static RequestQueue sQueue;
    private static ImageLoader sImageLoader;

    public static void init(Context context) {
        // Keeps the application context, not the given one, so that an Activity passed in is not
        // retained.
        sContext = context.getApplicationContext();
        sQueue = Volley.newRequestQueue(sContext);
        // LruCache counts entries by default, so at most 32 bitmaps stay cached, whatever their
        // size.
        final LruCache<String, Bitmap> cache = new LruCache<>(32);
        sImageLoader = new ImageLoader(sQueue, new ImageLoader.ImageCache() {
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
     * Before init, the application that the process runs, so that resources resolve.
     */
    public static Context getAppContext() {
        if (sContext == null) {
            try {
                // Uses reflection to reach the platform's current application. If it fails, the
                // error is logged and null is returned, so callers that dereference it fail next.
                sContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                Logger.e("No application: %s", e);
            }
        }
        return sContext;
    }

    public static RequestQueue getRequestQueue() {
        return sQueue;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }
}

/*
 * Holds one process-wide LRU cache of decoded photos, keyed by asset path. Pages call getDrawable
 * for a path, and on a miss it starts the given ImageLoadTask. That task decodes the asset and
 * calls put when it is done, so the next request for the path is a hit.
 */
package com.mivorio.dev623845.app995789;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * One helper shared by the app's screens: a memory cache of the decoded photos by asset path.
 */
public final class FragmentHelper {
    private static FragmentHelper instance;

    private final LruCache<String, BitmapDrawable> cache;

    private FragmentHelper(Context context) {
        // An eighth of the app's memory class, in kilobytes.
        int cacheSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 / 8;
        // A memory class of 64 MB gives 64 * 1024 / 8 = 8192 KB, and sizeOf weighs each entry in
        // the same unit.
        cache = new LruCache<String, BitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                // A 1000 by 1000 ARGB_8888 bitmap is 4,000,000 bytes, or 3906 KB, so a cache of
                // that size holds two of them.
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized FragmentHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds on to no activity.
            instance = new FragmentHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static FragmentHelper create(Activity activity) {
        return getInstance(activity);
    }

    /**
     * Returns the cached drawable for the path, or starts the task that loads it and returns null.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            // Each miss starts the task it was handed, so two requests for the same path before
            // the first load ends run two tasks.
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}

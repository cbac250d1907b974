package com.squareup.picasso.mishop;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for the shop SDK's image memory cache (not served by any registry): a bitmap LRU cache
 * that the app clears when memory runs low.
 */
public class MishopLruCache {
    private static final MishopLruCache INSTANCE = new MishopLruCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static MishopLruCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        cache.evictAll();
    }
}

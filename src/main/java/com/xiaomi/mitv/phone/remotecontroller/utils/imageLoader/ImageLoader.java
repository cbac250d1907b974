/*
 * run first tags the view with the url and shows the placeholder. It then serves a cached bitmap
 * at once or queues a download on a three-thread pool. The worker waits while loading is paused,
 * decodes the stream, caches the bitmap and posts delivery to the main thread. deliver draws only
 * if the view's tag still equals the url, so a recycled list row that has moved on to another url
 * keeps its newer image. The cache, the pool and the pause flag are static, shared by every
 * instance that with creates.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http, https, file and content addresses) on background threads into views,
 * with a memory cache. Loading waits while a list is flung ({@link ImagePauseOnScrollListener}).
 */
public final class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Capped at 4 MiB counted in bitmap bytes through sizeOf. A 500×500 ARGB_8888 bitmap takes
     * 1,000,000 bytes, so four such images fit before the least recently used one is evicted.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Object PAUSE = new Object();
    /**
     * Read and written only while holding PAUSE; workers wait on PAUSE while it is true.
     */
    private static boolean paused;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    private ImageLoader(Context context) {
        // Keeps the application context, so a loader never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoadConfig.ImageLoadRequest load(String url) {
        return new ImageLoadConfig.ImageLoadRequest(this, url);
    }

    static void setPaused(boolean pause) {
        synchronized (PAUSE) {
            paused = pause;
            // notifyAll wakes every waiting worker; each rechecks the flag in its loop and goes on
            // only if loading is no longer paused.
            PAUSE.notifyAll();
        }
    }

    void run(ImageLoadConfig.Request request, ImageView view) {
        if (view != null) {
            view.setTag(request.url);
            if (request.placeholderResId != 0) {
                view.setImageResource(request.placeholderResId);
            }
        }
        // A null url skips the cache; the worker then throws on startsWith, the catch turns that
        // into a null bitmap, and the error image is shown.
        Bitmap cached = request.url == null ? null : CACHE.get(request.url);
        if (cached != null) {
            // A cache hit is delivered on the caller's thread before run returns.
            deliver(request, view, cached);
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                synchronized (PAUSE) {
                    while (paused) {
                        PAUSE.wait();
                    }
                }
                // content: and android.resource: addresses go through the ContentResolver; every
                // other scheme, including file, http and https, goes through URL.openStream.
                InputStream in = request.url.startsWith("content:") || request.url.startsWith("android.resource:")
                        ? context.getContentResolver().openInputStream(android.net.Uri.parse(request.url))
                        : new URL(request.url).openStream();
                try {
                    // decodeStream gives null for data it cannot decode; such a result is not
                    // cached and is delivered as a failure.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (bitmap != null) {
                    CACHE.put(request.url, bitmap);
                }
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> deliver(request, view, result));
        });
    }

    private void deliver(ImageLoadConfig.Request request, ImageView view, Bitmap bitmap) {
        // The tag check drops the image for a view that a later run retagged with another url; the
        // listeners are still called.
        if (view != null && !request.noTargetView && java.util.Objects.equals(request.url, view.getTag())) {
            if (bitmap == null) {
                if (request.errorResId != 0) {
                    view.setImageResource(request.errorResId);
                }
            } else if (request.circleCrop) {
                RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                d.setCircular(true);
                view.setImageDrawable(d);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
        if (request.listener != null) {
            request.listener.onLoadComplete(bitmap != null, view, bitmap);
        }
        if (request.loadListener != null) {
            request.loadListener.onLoadComplete(bitmap != null, view, bitmap);
        }
    }
}

/*
 * Declares the completion callback of every image request. The loader calls it after any view
 * update: on the calling thread for a cache hit, on the main thread otherwise.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.widget.ImageView;

/**
 * Hears the end of an image load.
 */
public interface ImageLoadListener {

    interface OnLoadCompleteListener {
        /** image is the loaded Bitmap, or null when the load failed. */
        void onLoadComplete(boolean success, ImageView view, Object image);
    }
}

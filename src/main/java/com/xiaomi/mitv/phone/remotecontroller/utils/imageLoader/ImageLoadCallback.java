/*
 * Lets callers name the completion listener ImageLoadCallback.OnLoadCompleteListener; it adds
 * nothing, so it fits a request's listener fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

/**
 * Hears the end of an image load (the same listener as {@link ImageLoadListener}).
 */
public interface ImageLoadCallback {

    interface OnLoadCompleteListener extends ImageLoadListener.OnLoadCompleteListener {
    }
}

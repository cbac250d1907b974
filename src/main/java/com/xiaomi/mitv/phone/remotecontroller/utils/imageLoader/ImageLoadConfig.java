/*
 * Holds one request's options as public fields that callers set before into or load, which hand
 * the request to the ImageLoader that made it. The loader reads these fields when the request runs
 * and again when it delivers, so changing them after the call can affect a load still in flight.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader;

import android.widget.ImageView;

/**
 * One image load: where from, what to show meanwhile and on failure, how to draw it, and who
 * hears the result. Request and Builder are the same request under the callers' other names.
 */
public final class ImageLoadConfig {
    private ImageLoadConfig() {
    }

    public static class Request {
        final ImageLoader loader;
        final String url;
        public int placeholderResId;
        public int errorResId;
        public boolean circleCrop;
        public boolean fullSize;
        /** Load only, for the listener: no view is given. */
        public boolean noTargetView;
        /**
         * Both listener fields are called on completion, listener first and then loadListener.
         */
        public ImageLoadListener.OnLoadCompleteListener listener;
        public ImageLoadListener.OnLoadCompleteListener loadListener;

        Request(ImageLoader loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        /**
         * Sets the view's tag and placeholder right away on the calling thread, so call it on the
         * main thread.
         */
        public void into(ImageView view) {
            loader.run(this, view);
        }

        /**
         * Passes no view, so only the listeners hear the result.
         */
        public void load() {
            loader.run(this, null);
        }
    }

    public static class Builder extends Request {
        Builder(ImageLoader loader, String url) {
            super(loader, url);
        }
    }

    public static class ImageLoadRequest extends Builder {
        ImageLoadRequest(ImageLoader loader, String url) {
            super(loader, url);
        }
    }
}

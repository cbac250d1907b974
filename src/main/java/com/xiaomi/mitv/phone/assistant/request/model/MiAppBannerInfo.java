/*
 * A plain holder whose getters rename the fields: getMiAppInfo returns app and getPosterInfo
 * returns the posters array itself.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

/**
 * A banner of the app store: the app it shows and its poster images.
 */
public class MiAppBannerInfo {
    public MiAppInfo app;
    public PosterInfo[] posters;

    public MiAppInfo getMiAppInfo() {
        return app;
    }

    public PosterInfo[] getPosterInfo() {
        return posters;
    }

    /**
     * One poster image, kept only as its url string.
     */
    public static class PosterInfo {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}

package com.xiaomi.mitv.phone.remotecontroller.ad.model;

/** Stand-in for an ad from the ad server: its texts, images and target. */
public class AdInfo {
    public String subTitle;
    public String imageUrl;
    public String cornerTop;
    public String cornerBottom;
    public Object targetInfo;

    /** A target that opens an intent; closeable 1 lets the user close the ad. */
    public static class Intenter {
        public int closeable;

        public int getCloseable() {
            return closeable;
        }
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCornerTop() {
        return cornerTop;
    }

    public String getCornerBottom() {
        return cornerBottom;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }
}

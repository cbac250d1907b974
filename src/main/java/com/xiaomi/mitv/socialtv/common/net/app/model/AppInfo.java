/*
 * Plain data types of the TV store, with public fields and no checks. AppCategory, AppPoster and
 * AppOverview are nested here and reused by AppBanner, AppDetail, AppLayout, AppSearchResult and
 * AppHotSearch.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

/** An app of the TV app store with its categories, screenshots and recommended apps. */
public class AppInfo {
    public AppOverview overview;
    public AppCategory[] categories;
    public String desc;
    public String[] thumbnails;
    public String[] screenshots;
    public AppOverview[] recommends;

    public static class AppCategory {
        public int id;
        public String name;
    }

    /**
     * Both fields start null; nothing here fetches or checks the image.
     */
    public static class AppPoster {
        public String cdnUrl;
        public String md5;
    }

    /**
     * The getters only read fields. getVersion returns the string versionName, while the number is
     * versionCode; fields without a getter are read directly.
     */
    public static class AppOverview {
        public long id;
        public String name;
        public String packageName;
        public String icon;
        public String vendor;
        public int versionCode;
        public int score;
        public String versionName;
        public int size;
        public int space;
        public int downloadCount;
        public long updateTime;
        public boolean systemApp;

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getIcon() {
            return icon;
        }

        public String getVersion() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public int getSize() {
            return size;
        }

        public boolean isSystemApp() {
            return systemApp;
        }
    }
}

/*
 * Public fields with no checks. posters, appDetail and category start null, and setPosters stores
 * the given list reference, not a copy.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.List;

/** A store banner that opens an app (appDetail) or a category. */
public class AppBanner {
    public String title;
    public String content;
    public List<AppInfo.AppPoster> posters;
    public AppDetail appDetail;
    public AppInfo.AppCategory category;

    public void setPosters(List<AppInfo.AppPoster> posters) {
        this.posters = posters;
    }
}

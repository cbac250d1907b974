/*
 * Both fields are final and set only by the constructor, which accepts null for either without
 * checking.
 */
package com.xiaomi.mitv.socialtv.common.net.search;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;

/** A hot-searched app. */
public class AppHotSearch extends HotSearchItem {
    public final AppInfo.AppOverview app;
    public final AppInfo.AppCategory category;

    public AppHotSearch(AppInfo.AppOverview app, AppInfo.AppCategory category) {
        this.app = app;
        this.category = category;
    }
}

/*
 * A plain holder whose fields start null; setCategories keeps the caller's own list, so later
 * changes to that list show here.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.List;

/** An app with the categories it is in. */
public class AppDetail {
    public AppInfo.AppOverview overview;
    public List<AppInfo.AppCategory> categories;

    public void setCategories(List<AppInfo.AppCategory> categories) {
        this.categories = categories;
    }
}

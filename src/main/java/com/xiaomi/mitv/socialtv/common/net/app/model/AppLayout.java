/*
 * apps starts as an empty ArrayList, so it is never null unless reassigned. category, title and
 * posters start null and cellPosition 0; setPosters keeps the given list reference.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.ArrayList;
import java.util.List;

/** One cell of the store's home layout: a category, its apps and background posters. */
public class AppLayout {
    public AppInfo.AppCategory category;
    public String title;
    public List<AppInfo.AppOverview> apps = new ArrayList<AppInfo.AppOverview>();
    public List<AppInfo.AppPoster> posters;
    public int cellPosition;

    public void setPosters(List<AppInfo.AppPoster> posters) {
        this.posters = posters;
    }
}

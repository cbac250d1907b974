/*
 * apps starts null and total 0 until a caller fills them.
 */
package com.xiaomi.mitv.socialtv.common.net.app.model;

import java.util.List;

/** One page of app search results and the total count. */
public class AppSearchResult {
    public List<AppInfo.AppOverview> apps;
    public int total;
}

/*
 * Builds, without sending, ServerRequest objects for the app store's endpoints. Each one fixes a
 * path, the Gson type of the answer's data and any query pairs. The caller runs it with execute,
 * either synchronously or with a callback. Category, new, rank and banner lists come back as
 * arrays, while a detail is one MiAppInfo.
 */
package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mitv.phone.assistant.request.model.MiAppBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppCategoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiRankAppInfo;

/**
 * Requests of the app store server. Lists come as arrays: one entry per asked category.
 */
public final class AppRequestManager {
    private AppRequestManager() {
    }

    public static ServerRequest<MiAppCategoryInfo[]> getAppCategories(Context context) {
        return new ServerRequest<MiAppCategoryInfo[]>(context, "/app/categories", MiAppCategoryInfo[].class);
    }

    /**
     * One page (the server's page size) of the apps of each category id (empty ids: the store's
     * featured lists).
     */
    public static ServerRequest<MiCategoryAppInfo[]> getCategoryApps(Context context, String[] categoryIds, int page) {
        // The ids are joined with commas into one category_id value; for example, {"3","7"} with
        // page 2 gives category_id=3,7 and page=2.
        return new ServerRequest<MiCategoryAppInfo[]>(context, "/app/category", MiCategoryAppInfo[].class,
                "category_id", TextUtils.join(",", categoryIds), "page", String.valueOf(page));
    }

    public static ServerRequest<MiCategoryAppInfo[]> getCategoryAppsRequest(Context context, String[] categoryIds, int page) {
        // Builds exactly the same request as getCategoryApps; both create a new object on each
        // call.
        return getCategoryApps(context, categoryIds, page);
    }

    public static ServerRequest<MiRankAppInfo[]> getNewApps(Context context) {
        return new ServerRequest<MiRankAppInfo[]>(context, "/app/new", MiRankAppInfo[].class);
    }

    public static ServerRequest<MiRankAppInfo[]> getRankApps(Context context) {
        return new ServerRequest<MiRankAppInfo[]>(context, "/app/rank", MiRankAppInfo[].class);
    }

    public static ServerRequest<MiAppBannerInfo[]> getBannerRequest(Context context) {
        return new ServerRequest<MiAppBannerInfo[]>(context, "/app/banner", MiAppBannerInfo[].class);
    }

    /** One app of the store. */
    public static ServerRequest<MiAppInfo> getAppDetail(Context context, String appId) {
        // Unlike the list calls, the answer's data here is a single object, read as MiAppInfo.
        return new ServerRequest<MiAppInfo>(context, "/app/detail", MiAppInfo.class, "app_id", appId);
    }
}

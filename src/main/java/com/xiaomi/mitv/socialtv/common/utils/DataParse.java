/*
 * Turns app-store and video JSON into model objects such as banners, categories, app overviews,
 * layouts, search results and hot-search items. Each String overload parses its text with
 * string2JSONArray or string2JSONObject, which print the error and return null on bad JSON, and
 * then delegates to the JSONArray or JSONObject overload. Most of those return an empty list on
 * null input and skip or stop at entries that throw JSONException. Private helpers build one
 * record from one JSON object and return null when a required field is missing. Every method is
 * static and no state is shared between calls.
 */
package com.xiaomi.mitv.socialtv.common.utils;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppBanner;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppDetail;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo.AppCategory;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo.AppOverview;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo.AppPoster;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppLayout;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppSearchResult;
import com.xiaomi.mitv.socialtv.common.net.video.model.VideoSearchResult;
import com.xiaomi.mitv.socialtv.common.net.video.model.VideoBookmark;
import com.xiaomi.mitv.socialtv.common.net.search.AppHotSearch;
import com.xiaomi.mitv.socialtv.common.net.search.HotSearchItem;
import com.xiaomi.mitv.socialtv.common.net.search.VideoHotSearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {
    private static final String TAG = "dataparse";

    /**
     * Text that does not parse gives a null array, and the array overload turns that into an empty
     * list.
     */
    public static List<AppBanner> getAppBanners(String urlBuildResult) {
        return getAppBanners(string2JSONArray(urlBuildResult));
    }

    /**
     * A banner needs "title", "content", "poster" and "type"; if any is missing, that banner is
     * skipped and the loop goes on. For type 0 the banner object itself is read as an app, so
     * without its own "id" and "name" appDetail is null but the banner is still added.
     */
    public static List<AppBanner> getAppBanners(JSONArray jArray) {
        List<AppBanner> list = new ArrayList<AppBanner>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj != null) {
                        AppBanner item = new AppBanner();
                        item.title = jObj.getString("title");
                        item.content = jObj.getString("content");
                        item.setPosters(getLayoutAppPosters(jObj.getJSONArray("poster")));
                        // type 0 links the banner to an app, any other type to a category
                        if (jObj.getInt("type") == 0) {
                            item.appDetail = getAppDetail(jObj);
                        } else {
                            item.category = getAppCategory(jObj);
                        }
                        list.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static List<AppCategory> getAppCategories(String data) {
        JSONArray jArray = string2JSONArray(data);
        return getAppCategories(jArray);
    }

    /**
     * Entries without an integer "id" and a string "name" come back null from getAppCategory and
     * are dropped, so the list can be shorter than the array.
     */
    public static List<AppCategory> getAppCategories(JSONArray jArray) {
        List<AppCategory> list = new ArrayList<AppCategory>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj != null) {
                        AppCategory item = getAppCategory(jObj);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Returns null rather than throwing, so callers check the result instead of catching.
     */
    private static AppCategory getAppCategory(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        AppCategory item = null;
        try {
            AppCategory category = new AppCategory();
            category.id = jObj.getInt("id");
            category.name = jObj.getString("name");
            item = category;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Returns null when no overview can be built from the object. An absent or JSON-null
     * "category" leaves the categories unset, while a "category" that is not an array throws and
     * makes the whole result null.
     */
    public static AppDetail getAppDetail(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        try {
            AppOverview overview = getAppOverview(jObj);
            if (overview != null) {
                AppDetail item = new AppDetail();
                item.overview = overview;
                if (!jObj.isNull("category")) {
                    item.setCategories(getAppCategories(jObj.getJSONArray("category")));
                }
                return item;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Text that does not parse gives a null object, which the object overload turns into null; any
     * JSONException raised while reading fields is caught here and also gives null.
     */
    public static AppInfo getAppDetailInfoFromJson(String jsonStr) {
        AppInfo appinfo = null;
        try {
            appinfo = getAppDetailInfoFromJson(string2JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appinfo;
    }

    /**
     * Unlike the other parsers, this one lets JSONException from "category", "desc", "screenshots"
     * or "recommend" escape, so one bad field discards the whole result; the String overload
     * catches it.
     */
    public static AppInfo getAppDetailInfoFromJson(JSONObject json) throws JSONException {
        AppInfo appinfo;
        if (json == null) {
            return null;
        }
        appinfo = new AppInfo();
        try {
            // A non-numeric "ver_code" also leaves overview null.
            appinfo.overview = getAppOverview(json);
        } catch (Exception e) {
        }
        if (json.has("category")) {
            JSONArray categorytArray = json.getJSONArray("category");
            if (categorytArray != null) {
                // The array is sized to the input, so index i always matches category i of the
                // JSON.
                AppCategory[] categorys = new AppCategory[categorytArray.length()];
                for (int i = 0; i < categorytArray.length(); i++) {
                    JSONObject tempobj = categorytArray.getJSONObject(i);
                    if (tempobj != null) {
                        AppCategory category = new AppCategory();
                        category.id = tempobj.getInt("id");
                        category.name = tempobj.getString("name");
                        categorys[i] = category;
                    }
                }
                appinfo.categories = categorys;
            }
        }
        if (json.has("desc")) {
            appinfo.desc = json.getString("desc");
        }
        if (json.has("screenshots")) {
            JSONArray ssarray = json.getJSONArray("screenshots");
            if (ssarray != null) {
                // thumbnails and screenshots are parallel: slot i of each comes from screenshot i.
                // An entry without "thumbnail" or "pic" throws and aborts the method.
                String[] thumbnails = new String[ssarray.length()];
                String[] ssimages = new String[ssarray.length()];
                for (int i = 0; i < ssarray.length(); i++) {
                    JSONObject tempobj = ssarray.getJSONObject(i);
                    if (tempobj != null) {
                        JSONObject thumbnailobj = tempobj.getJSONObject("thumbnail");
                        if (thumbnailobj != null) {
                            thumbnails[i] = thumbnailobj.getString("url");
                        }
                        JSONObject pictureobj = tempobj.getJSONObject("pic");
                        if (pictureobj != null) {
                            ssimages[i] = pictureobj.getString("url");
                        }
                    }
                }
                appinfo.thumbnails = thumbnails;
                appinfo.screenshots = ssimages;
            }
        }
        if (json.has("recommend")) {
            JSONArray ssarray = json.getJSONArray("recommend");
            if (ssarray != null) {
                // Slots whose overview could not be built stay null, so three recommends where the
                // second lacks "name" give [a, null, c].
                AppOverview[] lis = new AppOverview[ssarray.length()];
                for (int i = 0; i < ssarray.length(); i++) {
                    AppOverview li = getAppOverview(ssarray.getJSONObject(i));
                    if (li != null) {
                        lis[i] = li;
                    }
                }
                appinfo.recommends = lis;
            }
        }
        return appinfo;
    }

    public static List<AppDetail> getAppDetails(String urlBuildResult) {
        return getAppDetails(string2JSONObject(urlBuildResult));
    }

    /**
     * The try wraps the whole loop. A JSONException in one entry, such as a non-array "category"
     * in the third app, keeps the first two items and drops the rest. Entries whose overview is
     * null are skipped without stopping the loop.
     */
    public static List<AppDetail> getAppDetails(JSONObject jObj) {
        List<AppDetail> list = new ArrayList<AppDetail>();
        if (jObj != null) {
            try {
                // A missing "apps" array throws here and gives an empty list.
                JSONArray jArray = jObj.getJSONArray("apps");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject tempObj = jArray.getJSONObject(i);
                    if (tempObj != null) {
                        AppOverview overview = getAppOverview(tempObj);
                        if (overview != null) {
                            AppDetail item = new AppDetail();
                            item.overview = overview;
                            if (!tempObj.isNull("category")) {
                                item.setCategories(getAppCategories(tempObj.getJSONArray("category")));
                            }
                            list.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static List<HotSearchItem> getAppHotSearchs(String urlBuildResult) {
        return getAppHotSearchs(string2JSONObject(urlBuildResult));
    }

    /**
     * Unlike getAppDetails, each entry has its own try, so one bad entry does not stop the rest. A
     * missing "apps" array gives an empty list.
     */
    public static List<HotSearchItem> getAppHotSearchs(JSONObject jObj) {
        List<HotSearchItem> list = new ArrayList<HotSearchItem>();
        if (jObj != null) {
            JSONArray jArray = null;
            try {
                jArray = jObj.getJSONArray("apps");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject tempObj = jArray.getJSONObject(i);
                        if (tempObj != null) {
                            // Both helpers read the same app object, so the category takes this
                            // app's "id" and "name". Either part may be null, because the helpers
                            // return null instead of throwing.
                            list.add(new AppHotSearch(getAppOverview(tempObj), getAppCategory(tempObj)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    public static List<AppLayout> getAppLayouts(String data) {
        JSONArray jArray = string2JSONArray(data);
        return getAppLayouts(jArray);
    }

    /**
     * Each layout holds exactly one app and at most one poster, with its title taken from the
     * category name. An entry that lacks "category_id", "name", "appid", "appname", "back" or
     * "cell_pos" is skipped.
     */
    public static List<AppLayout> getAppLayouts(JSONArray jArray) {
        List<AppLayout> list = new ArrayList<AppLayout>();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj != null) {
                        AppCategory category = getLayoutAppCategory(jObj);
                        // category 56 is left out of the layout
                        if (category != null && category.id != 56) {
                            AppOverview ao = getLayoutAppOverview(jObj);
                            if (ao != null) {
                                // getLayoutAppPosters keeps only the first valid poster of "back".
                                List<AppPoster> posters = getLayoutAppPosters(jObj.getJSONArray("back"));
                                AppLayout item = new AppLayout();
                                item.category = category;
                                if (item.category != null) {
                                    item.title = item.category.name;
                                }
                                if (ao != null) {
                                    item.apps.add(ao);
                                }
                                item.setPosters(posters);
                                // "cell_pos" is read last, so an entry without it is dropped even
                                // though the item was already filled.
                                item.cellPosition = jObj.getInt("cell_pos");
                                list.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Only "id" and "name" are required; each other field is set only when it is present and not
     * JSON null. An optional field of the wrong type, such as "score": "abc", throws and makes the
     * whole overview null. org.json converts numeric strings, so "score": "7" gives 7.
     */
    private static AppOverview getAppOverview(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        AppOverview item = null;
        try {
            AppOverview overview = new AppOverview();
            overview.id = jObj.getLong("id");
            overview.name = jObj.getString("name");
            if (!jObj.isNull("package")) {
                overview.packageName = jObj.getString("package");
            }
            if (!jObj.isNull("icon")) {
                overview.icon = jObj.getString("icon");
            }
            if (!jObj.isNull("vendor")) {
                overview.vendor = jObj.getString("vendor");
            }
            // getString turns a JSON number into text, so 12 becomes "12" and parses, while 12.5
            // becomes "12.5" and does not.
            if (!jObj.isNull("ver_code")) {
                // "ver_code" is read as a string. A non-numeric value throws
                // NumberFormatException, which is caught below, so the overview is null.
                overview.versionCode = Integer.parseInt(jObj.getString("ver_code"));
            }
            if (!jObj.isNull("score")) {
                overview.score = jObj.getInt("score");
            }
            if (!jObj.isNull("ver_name")) {
                overview.versionName = jObj.getString("ver_name");
            }
            if (!jObj.isNull("size")) {
                overview.size = jObj.getInt("size");
            }
            if (!jObj.isNull("space")) {
                overview.space = jObj.getInt("space");
            }
            if (!jObj.isNull("download_count")) {
                overview.downloadCount = jObj.getInt("download_count");
            }
            if (!jObj.isNull("updatetime")) {
                overview.updateTime = jObj.getLong("updatetime");
            }
            item = overview;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static List<AppOverview> getAppOverviewInfoFromJson(String jsonStr) {
        return getAppOverviewInfoFromJson(string2JSONArray(jsonStr));
    }

    /**
     * Null input gives null rather than an empty list. Otherwise each entry that fails is skipped
     * on its own, so the result lists only the apps that parsed.
     */
    public static List<AppOverview> getAppOverviewInfoFromJson(JSONArray outLiArray) {
        if (outLiArray == null) {
            return null;
        }
        List<AppOverview> list = new ArrayList<AppOverview>();
        AppOverview li = null;
        for (int i = 0; i < outLiArray.length(); i++) {
            try {
                li = getAppOverview(outLiArray.getJSONObject(i));
                if (li != null) {
                    list.add(li);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static AppSearchResult getAppSearchInfoFromJson(String jsonStr) {
        return getAppSearchInfoFromJson(string2JSONArray(jsonStr));
    }

    /**
     * Only the first element of the array is read. The result is null when the array is null or
     * empty, or when that element lacks "apps" or "total". "apps" is parsed before "total", so a
     * missing "total" throws away the parsed apps as well.
     */
    public static AppSearchResult getAppSearchInfoFromJson(JSONArray outLiArray) {
        AppSearchResult sr = null;
        List<AppOverview> list = null;
        int total = 0;
        JSONObject obj = null;
        JSONArray jSONArray = null;
        if (outLiArray != null && outLiArray.length() > 0) {
            try {
                obj = outLiArray.getJSONObject(0);
                jSONArray = obj.getJSONArray("apps");
                list = getAppOverviewInfoFromJson(jSONArray);
                total = obj.getInt("total");
                sr = new AppSearchResult();
                sr.apps = list;
                sr.total = total;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sr;
    }

    /**
     * Overviews are added without a null check, so an app missing "name" leaves a null in its
     * inner list. A JSONException, for example a group without "apps", ends the loop: with three
     * groups where the second fails, only the first group's list is returned.
     */
    public static List<List<AppOverview>> getHomeInfo(String jsonStr) {
        JSONArray jSONArray = string2JSONArray(jsonStr);
        List<List<AppOverview>> categories = new ArrayList<List<AppOverview>>();
        if (jSONArray != null) {
            List<AppOverview> list;
            try {
                int j;
                int n = jSONArray.length();
                for (int i = 0; i < n; i++) {
                    list = new ArrayList<AppOverview>();
                    JSONArray apps = jSONArray.getJSONObject(i).getJSONArray("apps");
                    int appCount = apps.length();
                    for (j = 0; j < appCount; j++) {
                        list.add(getAppOverview(apps.getJSONObject(j)));
                    }
                    categories.add(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Layout objects carry their category id as "category_id" rather than "id".
     */
    private static AppCategory getLayoutAppCategory(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        AppCategory item = null;
        try {
            AppCategory category = new AppCategory();
            category.id = jObj.getInt("category_id");
            category.name = jObj.getString("name");
            item = category;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Layout objects name the app with "appid" and "appname", so getAppOverview's "id" and "name"
     * do not apply here.
     */
    private static AppOverview getLayoutAppOverview(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        AppOverview item = null;
        try {
            AppOverview overview = new AppOverview();
            overview.id = jObj.getLong("appid");
            overview.name = jObj.getString("appname");
            item = overview;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Both "cdn" and "md5" are required; if either is missing, the result is null.
     */
    private static AppPoster getLayoutAppPoster(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        AppPoster item = null;
        try {
            AppPoster poster = new AppPoster();
            poster.cdnUrl = jObj.getString("cdn");
            poster.md5 = jObj.getString("md5");
            item = poster;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Invalid entries before the first valid one are skipped: [{cdn only}, {cdn, md5}, ...]
     * returns just the second.
     */
    private static List<AppPoster> getLayoutAppPosters(JSONArray array) {
        List<AppPoster> list = new ArrayList<AppPoster>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jObj = array.getJSONObject(i);
                    if (jObj != null) {
                        AppPoster item = getLayoutAppPoster(jObj);
                        if (item != null) {
                            list.add(item);
                            // only one picture;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Null input gives null. Each group gives one inner list, and a group without an "apps" array
     * is skipped, so the index of an inner list may not match its group's index.
     */
    public static List<List<AppOverview>> getTopChartInfoFromJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<List<AppOverview>> categories = new ArrayList<List<AppOverview>>();
        List<AppOverview> temp = null;
        for (int i = 0; i < array.length(); i++) {
            temp = new ArrayList<AppOverview>();
            try {
                JSONArray ols = array.getJSONObject(i).getJSONArray("apps");
                temp = getAppOverviewInfoFromJson(ols);
                categories.add(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Reads the "data" array and keeps each item that VideoBookmark.fromJson does not return as
     * null. A JSONException stops the loop and keeps the items already added; a missing "data"
     * gives an empty list.
     */
    public static List<VideoBookmark> getVideoBookmarks(JSONObject jObj) {
        List<VideoBookmark> list = new ArrayList<VideoBookmark>();
        if (jObj != null) {
            try {
                JSONArray jArray = jObj.getJSONArray("data");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        VideoBookmark item = VideoBookmark.fromJson(jArray.getJSONObject(i));
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Only group 0 of the search result is used, and that group's name is attached to each of its
     * videos as they are wrapped into hot-search items.
     */
    public static List<HotSearchItem> getVideoHotSearchs(JSONObject jObj) {
        List<HotSearchItem> list = new ArrayList<HotSearchItem>();
        VideoSearchResult vsr = VideoSearchResult.fromJson(jObj);
        if (vsr != null && vsr.getGroup(0) != null) {
            for (VideoBookmark item : vsr.getGroup(0).videos) {
                if (item != null) {
                    list.add(new VideoHotSearch(item, vsr.getGroup(0).name));
                }
            }
        }
        return list;
    }

    /**
     * Prints the error and returns null when the text is not a JSON array; callers treat that null
     * as "no data".
     */
    private static JSONArray string2JSONArray(String jsonStr) {
        JSONArray jSONArray = null;
        try {
            jSONArray = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONArray;
    }

    /**
     * Same as string2JSONArray but for a JSON object; a non-object text gives null.
     */
    private static JSONObject string2JSONObject(String jsonStr) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

/*
 * Fetches a map from package name to icon URL from the connected TV on a background thread, then
 * writes changed icons into the cached app list of one device. doInBackground sends a GET to
 * /controller at DeviceManager's current device address, with the retry count set to 2, and parses
 * the JSON reply into the map. A missing host, a failed response, a nonzero status or a parse
 * error all yield null. onPostExecute runs on the main thread, edits the cached LocalAppInfo items
 * in place, and saves through AppLocalManager.saveAppList only when at least one icon differed.
 */
package com.xiaomi.mitv.phone.assistant.app;

import android.os.AsyncTask;

import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.transport.http.HttpRequestParams;
import com.xiaomi.mitv.transport.http.HttpTask;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AppIconFetchTask extends AsyncTask {
    /**
     * Manager whose saveAppList persists the edited list.
     */
    final AppLocalManager outer;
    /**
     * Address used to look up and save the cached list in onPostExecute; the request itself goes
     * to DeviceManager's current address, not to this one.
     */
    final String deviceId;

    AppIconFetchTask(AppLocalManager localManager, String deviceIP) {
        outer = localManager;
        deviceId = deviceIP;
    }

    /**
     * The params are ignored, and the fetch does not use deviceId.
     */
    protected final Object doInBackground(Object[] params) {
        return fetchAppIcons();
    }

    private static Map<String, String> fetchAppIcons() {
        String host = DeviceManager.getInstance().getDeviceAddress();
        if (host == null) {
            return null;
        }

        HttpRequestParams params = new HttpRequestParams.Builder(host, "/controller")
                .method(HttpRequestParams.HttpMethod.GET).protocol(HttpRequestParams.HttpProtocol.HTTP).build();

        params.addParam("action", "getinstalledapp");
        params.addIntParam("count", 99);
        params.addIntParam("changeIcon", 1);

        HttpTask httpTask = new HttpTask(XMRCApplication.getInstance().getApplicationContext(), params);

        ApiResponse<String> r = httpTask.setRetryCount(2).asString().execute();

        if (r != null && r.isSuccess() && r.getData() != null) {
            try {
                JSONObject result = new JSONObject(r.getData());
                // Only status 0 counts as success; a reply without a status reads as -1 and is
                // rejected.
                if (result.optInt("status", -1) != 0) {
                    return null;
                }

                JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    return null;
                }

                JSONArray appInfos = data.optJSONArray("AppInfo");

                if (appInfos != null) {
                    Map<String, String> outer = new HashMap<String, String>();

                    for (int i = 0; i < appInfos.length(); i++) {
                        JSONObject appInfo = appInfos.optJSONObject(i);

                        String pkgName = appInfo.optString("PackageName");
                        String iconUrl = appInfo.optString("IconURL");

                        // If a package appears twice in the reply, the later entry's URL wins.
                        if (pkgName != null && iconUrl != null) {
                            outer.put(pkgName, iconUrl);
                        }
                    }

                    return outer;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected final void onPostExecute(Object icons) {
        Map<String, String> result = (Map<String, String>) icons;
        super.onPostExecute(result);
        // A null result leaves the cache untouched; if the task was cancelled, AsyncTask skips
        // this method entirely.
        if (result != null) {
            boolean updated = false;
            List<AppLocalManager.LocalAppItem> apps = AppLocalManager.getCachedApps(deviceId);
            if (apps != null) {

                for (AppLocalManager.LocalAppItem item : apps) {
                    AppLocalManager.LocalAppInfo info = (AppLocalManager.LocalAppInfo)item;
                    String pkg = info.getAppPkgName();
                    if (result.containsKey(pkg)) {
                        String iconUrl = result.get(pkg);
                        // A cached icon that is null or differs marks the list dirty. For example,
                        // a cached "a.png" against a reply of "b.png" is replaced; equal URLs are
                        // left alone.
                        if (info.getAppIcon() == null || !info.getAppIcon().equals(iconUrl) ) {
                            info.icon = result.get(pkg);
                            updated = true;
                        }
                    }
                }

                // Saving only when something changed avoids rewriting the device record on every
                // fetch.
                if (updated) {
                    LogUtil.trace();
                    outer.saveAppList(deviceId, apps);
                } else {
                    LogUtil.trace();
                }
            }
        }
    }
}

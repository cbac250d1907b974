/*
 * Feeds hand-written app-store JSON through the static DataParse parsers and checks the model
 * fields each yields: app details, home layout cells, banners, search results and video hot-search
 * groups. One app object, APP, is reused so the same entry shows up inside several payload shapes.
 * The second test shows that an entry whose ver_code is not an integer is dropped from the list
 * rather than failing the whole parse.
 */
package com.xiaomi.mitv.phone.remotecontroller.socialtv;

import static org.junit.Assert.assertEquals;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppBanner;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppDetail;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppLayout;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppSearchResult;
import com.xiaomi.mitv.socialtv.common.net.search.HotSearchItem;
import com.xiaomi.mitv.socialtv.common.net.search.VideoHotSearch;
import com.xiaomi.mitv.socialtv.common.utils.DataParse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStoreJsonTest {
    /**
     * ver_code is a JSON string here, yet the parsed versionCode is the int 12; the second test
     * swaps it for "1.2" to reach the skipped case.
     */
    private static final String APP = "{\"id\":7,\"name\":\"Player\",\"package\":\"com.tv.player\",\"ver_code\":\"12\","
            + "\"category\":[{\"id\":3,\"name\":\"Video\"}]}";

    @Test
    public void servedAppStoreJsonBecomesItsModels() throws Exception {
        AppDetail app = DataParse.getAppDetails("{\"apps\":[" + APP + "]}").get(0);
        assertEquals("com.tv.player", app.overview.packageName);
        assertEquals(12, app.overview.versionCode);
        assertEquals("Video", app.categories.get(0).name);

        // category 56 is left out of the layout; only the first poster with cdn and md5 is kept
        List<AppLayout> layouts = DataParse.getAppLayouts("[{\"category_id\":56,\"name\":\"Ads\",\"appid\":1,"
                + "\"appname\":\"A\",\"back\":[],\"cell_pos\":0},{\"category_id\":3,\"name\":\"Video\",\"appid\":7,"
                + "\"appname\":\"Player\",\"back\":[{\"cdn\":\"x\"},{\"cdn\":\"http://cdn/p.png\",\"md5\":\"m\"}],\"cell_pos\":2}]");
        // The category 56 cell is gone, and of the two posters only the one with both cdn and md5
        // survives, so index 0 is the second poster.
        assertEquals(1, layouts.size());
        assertEquals("Video", layouts.get(0).title);
        assertEquals("http://cdn/p.png", layouts.get(0).posters.get(0).cdnUrl);
        assertEquals(2, layouts.get(0).cellPosition);

        // APP.substring(1) drops the opening brace so the app's fields are spliced into the first
        // banner object; that type 0 banner yields appDetail, while the type 1 banner's id and
        // name yield category.
        List<AppBanner> banners = DataParse.getAppBanners("[{\"title\":\"New\",\"content\":\"c\",\"poster\":[],\"type\":0,"
                + APP.substring(1) + ",{\"title\":\"Games\",\"content\":\"c\",\"poster\":[],\"type\":1,\"id\":4,\"name\":\"Games\"}]");
        assertEquals("Player", banners.get(0).appDetail.overview.name);
        assertEquals(4, banners.get(1).category.id);

        // The payload is an array whose first object holds apps and total; total is read as given
        // (9) even though only one app is listed.
        AppSearchResult found = DataParse.getAppSearchInfoFromJson("[{\"apps\":[" + APP + "],\"total\":9}]");
        assertEquals(9, found.total);
        assertEquals(7, found.apps.get(0).id);

        // This parser takes a JSONObject rather than a string; each data group's name becomes the
        // group of its video items, returned as HotSearchItem and cast back to VideoHotSearch.
        List<HotSearchItem> hot = DataParse.getVideoHotSearchs(new JSONObject(
                "{\"data\":[{\"name\":\"Hot\",\"videos\":[{\"id\":\"v1\",\"name\":\"Film\"}]}]}"));
        assertEquals("Film", ((VideoHotSearch) hot.get(0)).video.name);
        assertEquals("Hot", ((VideoHotSearch) hot.get(0)).group);
    }

    @Test
    public void anAppWithANonNumericVersionCodeIsSkipped() {
        // The non-numeric copy comes first, so one result with version 12 shows the bad entry was
        // skipped and the valid one after it still parsed.
        List<AppDetail> apps = DataParse.getAppDetails("{\"apps\":[" + APP.replace("\"12\"", "\"1.2\"") + "," + APP + "]}");
        assertEquals(1, apps.size());
        assertEquals(12, apps.get(0).overview.versionCode);
    }
}

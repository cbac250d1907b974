/*
 * Drives the assistant's app-store screens and the remote's installed-apps popup under
 * Robolectric. Around them run a connected TV, the TV's app side and a store server, and both the
 * app side and the store record the requests they receive. setUp points the app's server host at
 * the store before any screen asks for data. Tests read a screen by laying out its view tree and
 * joining the visible texts with "|". They poll with waitFor until network answers land, then
 * check both what the screens show and which requests reached the store or the TV.
 */
package com.xiaomi.mitv.phone.assistant;

import static com.xiaomi.mitv.phone.assistant.ConnectedTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.evlerio.tv.TvAppStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.phone.assistant.activity.AppListActivity;
import com.xiaomi.mitv.phone.assistant.activity.AssistantHomeActivity;
import com.xiaomi.mitv.phone.assistant.request.ServerRequest;
import com.xiaomi.mitv.phone.assistant.server.AssistantServer;
import com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView;
import com.xiaomi.mitv.phone.assistant.ui.popup.InstalledAppPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import valdezo.valdezo.R;

/** The assistant's app jobs with a connected TV (stand-ins) and the store server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {
    /**
     * The connected TV's MAC, passed as the "mac" extra to pick the TV, and the key under which
     * its installed apps are cached.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:11";
    private Application app;
    private TvStandIn tv;
    private TvAppStandIn tvApps;
    private AssistantServer store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new AssistantServer(app);
        // commit writes synchronously, so the host is stored before any screen reads it.
        app.getSharedPreferences("app_config", 0).edit().putString(ServerRequest.SERVER_HOST, store.getHost()).commit();
        tv = ConnectedTv.connect(app, MAC);
        // Started from tv; it records the TV-side app requests and uploads that the tests check.
        tvApps = new TvAppStandIn().start(tv);
        ConnectedTv.keepAmongDevices();
    }

    @After
    public void tearDown() {
        tv.stop();
        store.stop();
        MilinkManager.getInstance().stopService();
    }

    /** Lays the view out on a phone screen and returns the texts it shows. */
    private static List<TextView> texts(View view) {
        // An exact 1080x5000 layout makes adapter views create their row children, which an unlaid
        // view would not have; the tall height lets long lists show many rows, so a list can reach
        // its end.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
        List<TextView> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<TextView> out) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so hidden notices and
        // footers don't count as shown text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons, count too, and the walk stops at them.
        if (view instanceof TextView) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String screen(View view) {
        // Each text is followed by '|', so texts "Games" and "Education" give "Games|Education|",
        // and tests match "Name|" to pin the full text.
        StringBuilder b = new StringBuilder();
        for (TextView t : texts(view)) {
            b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    private static String screen(Activity activity) {
        // The activity's layout sits under android.R.id.content.
        return screen(activity.findViewById(android.R.id.content));
    }

    /** The install / open button of the app's row. */
    private static TextView button(Activity activity, String appName) {
        for (TextView t : texts(activity.findViewById(android.R.id.content))) {
            // Only the name label of a row matches; going up two parents reaches the row, where
            // its button is looked up.
            if (appName.equals(t.getText().toString()) && t.getId() == R.id.app_item_name) {
                return (TextView) ((View) t.getParent().getParent()).findViewById(R.id.app_item_button);
            }
        }
        // Null while the row isn't shown yet, which lets callers poll on it.
        return null;
    }

    /** Builds the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The assistant of the connected TV, on its apps page. */
    private AssistantHomeActivity openAppStore() throws InterruptedException {
        Intent intent = new Intent(app, AssistantHomeActivity.class).putExtra("mac", MAC);
        AssistantHomeActivity home = Robolectric.buildActivity(AssistantHomeActivity.class, intent).setup().get();
        // The home view is the first child of the content frame.
        AssistantHomeView view = (AssistantHomeView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        view.getPageView().getTab(2).performClick();
        View apps = view.getAppView();
        // "Karaoke" showing means the store's answer for the apps page has been bound.
        waitFor(() -> screen(apps).contains("Karaoke"));
        return home;
    }

    @Test
    public void storeHomeCategoriesAndLists() throws Exception {
        AssistantHomeActivity home = openAppStore();
        String page = screen(home);
        // The page text is the failure message, so a mismatch shows what was on screen.
        assertTrue(page, page.contains("Chess Master|") && page.contains("Word Trainer|") && page.contains("Weather|"));
        home.findViewById(R.id.app_short_cut_sort).performClick();
        Activity categories = next(home, com.xiaomi.mitv.phone.assistant.activity.AppCategoryActivity.class);
        waitFor(() -> screen(categories).contains("Games|Education|"));
        GridView grid = (GridView) categories.findViewById(R.id.app_gridview);
        // The first cell is the Games category, whose list is checked next.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity games = next(categories, com.xiaomi.mitv.phone.assistant.activity.AppListActivity.class);
        waitFor(() -> screen(games).contains("Chess Master|"));
        // Reaching the end of the list loads the next page.
        waitFor(() -> screen(games).contains("Music|"));
        // Page 2 of the category came from the store, and only the requested path is checked.
        assertTrue(store.requests.contains("/app/category?category_id=games&page=2"));
        // The shortcuts stay on home, so each one starts its screen from home and next reads it
        // there.
        home.findViewById(R.id.app_short_cut_latest).performClick();
        Activity latest = next(home, com.xiaomi.mitv.phone.assistant.activity.AppNewActivity.class);
        waitFor(() -> screen(latest).contains("Word Trainer|"));
        home.findViewById(R.id.app_short_cut_rank).performClick();
        Activity rank = next(home, com.xiaomi.mitv.phone.assistant.activity.AppRankActivity.class);
        waitFor(() -> screen(rank).contains("Chess Master|"));
    }

    @Test
    public void aBannerOpensItsAppAndAPosterOnlyBannerOpensNothing() throws Exception {
        AssistantHomeActivity home = openAppStore();
        AssistantHomeView view = (AssistantHomeView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        ViewPagerEx banners = find(view.getAppView(), ViewPagerEx.class);
        // The store's answer holds three banners; the adapter is set only after it arrives.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        assertEquals("101", shadowOf(home).getNextStartedActivity().getStringExtra("app_id"));
        // The third banner of the store's answer has a poster and no app.
        ((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
        // Null means the click started no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aNextPageThatFailedLoadsOnRetryAndUncoversTheList() throws Exception {
        Intent intent = new Intent(app, AppListActivity.class).putExtra(AppListActivity.EXTRA_CATEGORY_ID, "games");
        // Only create() runs, so the first page loads while the list is still not shown.
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class, intent).create();
        AppListActivity games = controller.get();
        ListView list = (ListView) games.findViewById(R.id.app_list);
        // The first page (two rows and the load-more footer) arrives before the list is shown.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The server can't be reached when the shown list asks for the next page.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        app.getSharedPreferences("app_config", 0).edit().putString(ServerRequest.SERVER_HOST, "localhost:" + closed.getLocalPort()).commit();
        // Showing the list brings its load-more footer into view, which asks for page 2 from the
        // unreachable host.
        controller.start().resume().visible();
        waitFor(() -> screen(games).contains(app.getString(R.string.core2_load_failed)));
        // The store's host is restored before the retry, so the retried request can succeed.
        app.getSharedPreferences("app_config", 0).edit().putString(ServerRequest.SERVER_HOST, store.getHost()).commit();
        View loading = find(games.findViewById(android.R.id.content), IconTextLoadingView.class);
        loading.performClick();
        waitFor(() -> screen(games).contains("Music|"));
        // The loading view is hidden once the retried page has been added.
        assertEquals(View.GONE, loading.getVisibility());
    }

    /**
     * Depth-first in child order; it returns the view itself if it matches, else the first
     * matching descendant, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void installsAndOpensAnAppOnTheTv() throws Exception {
        AssistantHomeActivity home = openAppStore();
        home.findViewById(R.id.app_short_cut_rank).performClick();
        Activity rank = next(home, com.xiaomi.mitv.phone.assistant.activity.AppRankActivity.class);
        waitFor(() -> button(rank, "Chess Master") != null);
        assertEquals("Install", button(rank, "Chess Master").getText().toString());
        button(rank, "Chess Master").performClick();
        List<String> states = new ArrayList<>();
        // The main looper runs one task at a time instead of idle, so passing button texts such as
        // "50%" are read before they are replaced; when it is idle, a 20 ms sleep lets background
        // work post more tasks, for at most 200 rounds.
        for (int i = 0; i < 200 && !states.contains("Open"); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(20);
            }
            String state = button(rank, "Chess Master").getText().toString();
            // Each text is recorded once, in the order it was first seen.
            if (!states.contains(state)) {
                states.add(state);
            }
        }
        assertTrue(states.toString(), states.contains("50%") && states.contains("Open"));
        // The TV's app side got the install request for app 101 with the query it was sent.
        assertTrue(tvApps.requests.contains("installapp?id=101&silent=true&step=0.1&src=2"));
        // The forced refresh after the install brings the TV's list: Weather 2.1 is older than the store's 2.5.
        waitFor(() -> "Update".contentEquals(button(rank, "Weather").getText()));
        // After the install the same button opens the app on the TV.
        button(rank, "Chess Master").performClick();
        waitFor(() -> tvApps.requests.contains("openapp?package=com.fun.chess&activity="));
    }

    @Test
    public void remotesAppsPopupListsTheTvsApps() throws Exception {
        Intent intent = new Intent(app, MiWifiRCActivity.class).putExtra("mac", MAC);
        MiWifiRCActivity remote = Robolectric.buildActivity(MiWifiRCActivity.class, intent).setup().get();
        // Idles a second of main-looper time, so the remote screen's delayed start-up tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View apps = remote.findViewById(R.id.rc_settings);
        // The first click starts loading the TV's apps into the cache; the popup is checked only
        // after a second click, once three apps are cached.
        apps.performClick();
        waitFor(() -> com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getCachedApps(MAC) != null
                && com.xiaomi.mitv.phone.assistant.app.AppLocalManager.getCachedApps(MAC).size() == 3);
        apps.performClick();
        // Robolectric keeps the last popup shown by the app.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof InstalledAppPopup && popup.isShowing());
        GridView page = ((InstalledAppPopup) popup).pages.get(0);
        // The popup's first page shows the TV's three apps in this order.
        assertEquals("Weather|Settings|Music|", screen(page));
        // Position 2 is Music, so its open request names com.tv.music.
        page.performItemClick(page.getChildAt(2), 2, 2);
        waitFor(() -> tvApps.requests.contains("openapp?package=com.tv.music&activity="));
    }

    @Test
    public void listsLocalApksAndUploadsOneToTheTv() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "Puzzle.apk"));
        // 3000 zero bytes, so the upload shows up as "Puzzle.apk:3000".
        out.write(new byte[3000]);
        out.close();
        // The permission is granted before the store opens, so the local screen can read the
        // Download folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AssistantHomeActivity home = openAppStore();
        home.findViewById(R.id.app_short_cut_local).performClick();
        Activity local = next(home, com.xiaomi.mitv.phone.assistant.activity.AppLocalActivity.class);
        // The local screen reports the count of APK files it found and then lists each one by
        // name.
        waitFor(() -> screen(local).contains("1 apk file|Puzzle|"));
        button(local, "Puzzle").performClick();
        waitFor(() -> tvApps.uploads.contains("Puzzle.apk:3000"));
        // The toast confirms the upload to the user; the test waits for it because it may show
        // after the upload is recorded.
        waitFor(() -> "APK sent to the TV".equals(ShadowToast.getTextOfLatestToast()));
    }
}

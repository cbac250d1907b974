/*
 * Drives the assistant's video screens: categories and their filter, the detail page with play,
 * comments and sign-in, episodes, actors and the comment list. They run against a local
 * AssistantServer (store) and a GuideServer started at the EpgDataManager server url. Only tests
 * that call connectTv also get a connected TV with a TvAppStandIn, and tearDown stops the TV and
 * the Milink service only then. Navigation is followed by taking each started intent from the
 * application shadow and building its activity, and waitFor from ConnectedTv pumps the looper
 * until loaded texts appear in screen's "|"-joined output.
 */
package com.xiaomi.mitv.phone.assistant.video;

import static com.xiaomi.mitv.phone.assistant.ConnectedTv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity;
import com.evlerio.tv.TvAppStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.epg.GuideServer;
import com.xiaomi.mitv.phone.assistant.ConnectedTv;
import com.xiaomi.mitv.phone.assistant.activity.AssistantHomeActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoActorActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryFilterActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCategoryListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoCommentListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailEpisodeActivity;
import com.xiaomi.mitv.phone.assistant.request.ServerRequest;
import com.xiaomi.mitv.phone.assistant.server.AssistantServer;
import com.xiaomi.mitv.phone.assistant.ui.AssistantHomeView;
import com.xiaomi.mitv.phone.assistant.ui.input.CommentInputBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import valdezo.valdezo.R;

/** The assistant's video jobs, with the video server, comment server and (where needed) TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Used both for connecting the TV and as the "mac" extra of the home and remote activities.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:12";
    private Application app;
    private AssistantServer store;
    /**
     * Stays null unless connectTv ran, which tearDown relies on to skip the TV shutdown.
     */
    private TvStandIn tv;
    private TvAppStandIn tvApps;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new AssistantServer(app);
        // Written before any activity is built, so the video requests go to store's host.
        app.getSharedPreferences("app_config", 0).edit().putString(ServerRequest.SERVER_HOST, store.getHost()).commit();
        // The comment server: the guide server stand-in at the guide manager's setting.
        GuideServer.startIfLocal(app, EpgDataManager.getInstance().getServerUrl());
    }

    @After
    public void tearDown() {
        store.stop();
        // Tests that never call connectTv have no TV and no Milink service to stop.
        if (tv != null) {
            tv.stop();
            MilinkManager.getInstance().stopService();
        }
    }

    /** A TV on the network, connected as the Wi-Fi remote does. */
    private void connectTv() throws Exception {
        // The TV must exist before TvAppStandIn.start, which takes it.
        tv = ConnectedTv.connect(app, MAC);
        tvApps = new TvAppStandIn().start(tv);
        ConnectedTv.keepAmongDevices();
    }

    private static String screen(View view) {
        return ConnectedTv.screen(view);
    }

    private static String screen(Activity activity) {
        return screen(activity.findViewById(android.R.id.content));
    }

    /** The shown view with the text. */
    private static View find(View view, String text) {
        // contentEquals compares the CharSequence held by the view, so a spanned text matches by
        // its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, so the first matching view wins. The method returns null
        // when no shown view has exactly this text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CommentInputBar bar(Activity activity) {
        // Only the direct children of the content frame are scanned, so the bar must be one of
        // those children and not nested deeper.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; ; i++) {
            if (content.getChildAt(i) instanceof CommentInputBar) {
                return (CommentInputBar) content.getChildAt(i);
            }
        }
    }

    private <T extends Activity> T next(Class<T> cls) {
        // The application shadow sees starts made from any activity or context, so next works even
        // when the previous activity is not kept.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The assistant's video tab, loaded. */
    private View videoTab() throws Exception {
        // The home screen gets the TV's "mac". Its video tab is the videoView field of the
        // AssistantHomeView that is the first child of the content frame.
        AssistantHomeActivity home = Robolectric.buildActivity(AssistantHomeActivity.class,
                new Intent(app, AssistantHomeActivity.class).putExtra("mac", MAC)).setup().get();
        View videos = ((AssistantHomeView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).videoView;
        // Waits until all three titles are shown in this order, which means the home data has
        // loaded.
        waitFor(() -> screen(videos).contains("Blue Harbor|Quiet Hills|City Lights|"));
        return videos;
    }

    @Test
    public void categoriesOpenACategoryAndTheFilterNarrowsIt() throws Exception {
        videoTab().findViewById(R.id.video_all_category).performClick();
        VideoCategoryActivity categories = next(VideoCategoryActivity.class);
        ListView rows = (ListView) categories.findViewById(R.id.list);
        // Category rows show the name followed by its titles, each ending in "、": Movies holds two
        // titles and Series one.
        assertTrue(screen(categories).contains("Movies|Blue Harbor、Quiet Hills、|Series|City Lights、|"));
        // Row 0 is built straight from the adapter, without laying out the list, and clicked.
        rows.getAdapter().getView(0, null, rows).performClick();
        VideoCategoryListActivity movies = next(VideoCategoryListActivity.class);
        // The filter button shows how many filter values are chosen, 0 before filtering.
        waitFor(() -> screen(movies).contains("Filter (0 chosen)|Blue Harbor|Quiet Hills|"));
        movies.findViewById(R.id.video_category_filter).performClick();
        VideoCategoryFilterActivity filter = next(VideoCategoryFilterActivity.class);
        assertTrue(screen(filter).contains("Genre|All|Drama|Comedy|"));
        find(filter.findViewById(android.R.id.content), "Drama").performClick();
        filter.findViewById(R.id.confirm_btn).performClick();
        // Robolectric does not return results by itself, so the filter's result code and intent
        // are handed to the list together with the filter's own start intent.
        shadowOf(movies).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> screen(movies).contains("Filter (1 chosen)|Blue Harbor|") && !screen(movies).contains("Quiet Hills"));
        // The filtered load must send category_id=movie with filter=1.
        assertTrue(store.requests.contains("/video/category?category_id=movie&filter=1"));
    }

    @Test
    public void aFailedFilterLoadShowsTheRetryWithoutThePreviousRows() throws Exception {
        videoTab().findViewById(R.id.video_all_category).performClick();
        ListView rows = (ListView) next(VideoCategoryActivity.class).findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).performClick();
        VideoCategoryListActivity movies = next(VideoCategoryListActivity.class);
        waitFor(() -> screen(movies).contains("Blue Harbor|Quiet Hills|"));
        // With store stopped, the load started by the filter result fails.
        store.stop();
        movies.findViewById(R.id.video_category_filter).performClick();
        VideoCategoryFilterActivity filter = next(VideoCategoryFilterActivity.class);
        find(filter.findViewById(android.R.id.content), "Comedy").performClick();
        filter.findViewById(R.id.confirm_btn).performClick();
        shadowOf(movies).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> !screen(movies).contains("Quiet Hills"));
        // Both old rows must be gone, so a failed load does not leave the previous rows on screen.
        assertFalse(screen(movies).contains("Blue Harbor"));
    }

    @Test
    public void detailPlaysOnPhoneAndTvAgreesAndPostsAReplyAfterSignIn() throws Exception {
        connectTv();
        // The push extra is JSON whose "mitv_push_data" object holds the media id and name. From
        // it the remote must start VideoDetailActivity.
        MiWifiRCActivity remote = Robolectric.buildActivity(MiWifiRCActivity.class, new Intent(app, MiWifiRCActivity.class)
                .putExtra("mac", MAC).putExtra("mitv_push_data",
                        "{\"mitv_push_data\":{\"cntv_media_id\":\"m1\",\"media_name\":\"Blue Harbor\"}}")).setup().get();
        Intent opened;
        // The loop body is empty: it drops started intents until one targets VideoDetailActivity,
        // and an intent without a component counts as no match. If none is found, opened ends up
        // null.
        while ((opened = shadowOf(app).getNextStartedActivity()) != null
                && !VideoDetailActivity.class.getName().equals(opened.getComponent() == null ? null : opened.getComponent().getClassName())) {
        }
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, opened).setup().get();
        View page = detail.findViewById(android.R.id.content);
        // Comments render as name, two spaces, "+" and the agree count, then the text, then
        // "Agree", all "|"-separated.
        waitFor(() -> screen(page).contains("Blue Harbor|A harbour town keeps a secret.|")
                && screen(page).contains("Tal  +0|Great music.|Agree|Gal  +2|"));

        // A ResolveInfo is registered so the package manager resolves the mivideo intent built
        // below to an activity.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.miui.video";
        player.activityInfo.name = "Player";
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("mivideo://video?id=1001"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(play, player);
        detail.findViewById(R.id.video_detail_play).performClick();
        assertEquals(play.getData(), shadowOf(app).getNextStartedActivity().getData());

        detail.findViewById(R.id.video_detail_play_tv).performClick();
        // Playing on the TV sends a startentervideo request that contains the video's title.
        waitFor(() -> tvApps.requests.stream().anyMatch(r -> r.startsWith("startentervideo?") && r.contains("Blue Harbor")));

        // The parent of Lia's name text is her comment row. Agree toggles her count, so two taps
        // go from +3 to +4 and back to +3.
        View lia = (View) find(page, "Lia  +3").getParent();
        lia.findViewById(R.id.video_comment_agree).performClick();
        waitFor(() -> find(page, "Lia  +4") != null);
        lia.findViewById(R.id.video_comment_agree).performClick();
        waitFor(() -> find(page, "Lia  +3") != null);

        // Tapping a comment while signed out starts WXEntryActivity instead of opening a reply.
        lia.performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
        Bundle profile = new Bundle();
        profile.putString("nick_name", "Dana");
        // The account with nick_name "Dana" is added before the sign-in screen is built, so that
        // screen can show the name this test waits for.
        AccountManager.get(app).addAccountExplicitly(new Account("1001", "com.xiaomi"), null, profile);
        WXEntryActivity signIn = Robolectric.buildActivity(WXEntryActivity.class, login).setup().get();
        waitFor(() -> "Dana".contentEquals(((TextView) signIn.findViewById(R.id.user_name)).getText()));
        signIn.findViewById(R.id.btn_login).performClick();
        // The sign-in must take effect right away, not in the background.
        assertTrue(UserUtils.isLoggedIn());
        // The reply input is pre-filled with "Reply to Lia: ", and append keeps that prefix in the
        // posted text.
        TextView input = (TextView) find(page, "Reply to Lia: ");
        input.append("Agreed!");
        bar(detail).sendButton.performClick();
        // The new reply appears under the signer's name with +0 agrees.
        waitFor(() -> screen(page).contains("Dana  +0|Reply to Lia: Agreed!|"));
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void episodesAreGroupedWithTheCurrentMarkedAndATapPlaysOnTheTv() throws Exception {
        connectTv();
        View videos = videoTab();
        ((View) find(videos, "City Lights").getParent()).performClick();
        VideoDetailActivity detail = next(VideoDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.video_detail_episodes).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.video_detail_episodes).performClick();
        VideoDetailEpisodeActivity episodes = next(VideoDetailEpisodeActivity.class);
        ExpandableListView list = (ExpandableListView) episodes.findViewById(R.id.episodes_list);
        // The five episodes come in two groups: 1 to 3 and 4 to 5.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Group 1 is expanded by hand. Its episodes must then follow group 0's in the screen text.
        list.expandGroup(1);
        assertEquals("1-3|Episode 1|Episode 2|Episode 3|4-5|Episode 4|Episode 5|", screen(list));
        // The current episode is marked through the activated state, and tapping Episode 2 moves
        // the mark.
        assertTrue(find(list, "Episode 1").isActivated());
        find(list, "Episode 2").performClick();
        // The TV request for episode 2 carries play?id=s1&ci=2.
        waitFor(() -> tvApps.requests.stream().anyMatch(r -> r.startsWith("startentervideo?") && r.contains("play?id=s1&ci=2")));
        assertTrue(find(list, "Episode 2").isActivated() && !find(list, "Episode 1").isActivated());
    }

    @Test
    public void actorListAndCommentListShowAndPost() throws Exception {
        ((View) find(videoTab(), "Blue Harbor").getParent()).performClick();
        VideoDetailActivity detail = next(VideoDetailActivity.class);
        View page = detail.findViewById(android.R.id.content);
        waitFor(() -> find(page, "Ada Stone") != null);
        find(page, "Ben Roe").performClick();
        VideoActorActivity actor = next(VideoActorActivity.class);
        // The actor screen's title is the actor's name, and it lists only that actor's videos:
        // Blue Harbor but not Red Sails.
        waitFor(() -> "Ben Roe".equals(actor.getTitleView().getText().toString()) && screen(actor).contains("Blue Harbor|"));
        assertFalse(screen(actor).contains("Red Sails"));

        // The login is saved directly, without the sign-in screen, so the comment below posts as
        // "Rin".
        UserUtils.LoginInfo info = new UserUtils.LoginInfo();
        info.openid = "u9";
        info.nickname = "Rin";
        UserUtils.saveLoginInfo(info);
        detail.findViewById(R.id.video_detail_comment_more).performClick();
        VideoCommentListActivity comments = next(VideoCommentListActivity.class);
        View hot = comments.findViewById(R.id.hot_comment_list);
        waitFor(() -> screen(hot).startsWith("Noa  +5|Lovely harbour shots.|Agree|Lia  +3|The ending!|Agree|Gal  +2|"));
        // Before "show more" the hot list shows three comments of three fields each (name with
        // count, text, Agree), which makes 3 * 3 = 9 "|"-separated parts.
        assertEquals(3 * 3, screen(hot).split("\\|").length);
        // Show more adds further hot comments, including Omer's.
        comments.findViewById(R.id.show_more_hot_comment).performClick();
        assertTrue(screen(hot).contains("Omer  +1|"));
        // The input is tapped before text is set, then send posts the text.
        bar(comments).getInputEdit().performClick();
        bar(comments).setInput("Worth it.");
        bar(comments).sendButton.performClick();
        ListView latest = (ListView) comments.findViewById(R.id.video_comment_list);
        // The new comment shows under the "Latest comments" header with +0 agrees, after the
        // "Sent" toast.
        waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()) && screen(latest).contains("Latest comments|Rin  +0|Worth it.|"));
    }
}

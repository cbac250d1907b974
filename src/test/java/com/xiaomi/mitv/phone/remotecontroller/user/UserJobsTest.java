/*
 * Exercises the user and store tabs of HoriWidgetMainActivityV2 and the screens they open, with
 * unread counts, notifications and comments coming from the services ProgramStart registers. setUp
 * clears the device registry, grants privacy consent and registers services before each test. The
 * helpers build the tab home once per test, click a tab and return its fragment view, read started
 * activities while skipping permission requests, and poll with await for results that come after
 * other threads finish. Tests chain screens by taking the intent a click recorded and building the
 * target activity from it, so each check follows the real handoff from one screen to the next.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.phone.remotecontroller.IMiResponse;
import com.evlerio.phone.remotecontroller.wxapi.WXEntryActivity;
import com.xiaomi.mitv.phone.remotecontroller.ProgramStart;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.KoreaPrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.KoreaPrivacyMediaActivity;
import com.xiaomi.mitv.phone.remotecontroller.PrivacyActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.AddressListActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LegalTermsActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem;
import com.xiaomi.mitv.phone.remotecontroller.common.web.OrderListViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;
import com.xiaomi.mitv.phone.remotecontroller.notification.UserNotificationActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The user and store tabs' jobs, from the launcher's tab home, with the guide server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
    private Application app;
    /**
     * Null until the first tab call builds and sets up the home; later tab calls in the same test
     * reuse it, and JUnit's fresh instance per test starts it null again.
     */
    private ActivityController<HoriWidgetMainActivityV2> home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The registry is reached through a static holder, so it is emptied here to keep devices
        // from an earlier test out of the home.
        DeviceRegistry.Holder.instance().setDevices(new ArrayList<>());
        // Consent state 1 lets the home open; with state 0 it finishes and hands over to a privacy
        // screen, as the legal-terms and Korean tests show.
        ConnectionUtil.setPrivacyState(app, 1);
        ProgramStart.registerServices(app);
    }

    private static void idle() {
        // Runs only what is due now on the main looper; delayed messages stay queued, which is why
        // the legal-terms test uses idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper between checks
        // so posted callbacks run; the final assert fails the test rather than letting it hang.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next activity started, leaving out the host's permission requests. */
    private Intent next() {
        Intent intent;
        // Skips any number of permission-request starts and returns the first other intent, or
        // null once none are left; each call consumes what it reads.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Opens the tab on the tab home (started when none is) and gives the tab's view. */
    private View tab(int tabId) {
        if (home == null) {
            home = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup();
            idle();
        }
        // The fragment is looked up by the tab id turned into a string tag, so this relies on the
        // home tagging each tab fragment with its id.
        home.get().findViewById(tabId).performClick();
        idle();
        return home.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId)).getView();
    }

    private static String text(View root, int id) {
        // The view is cast without a check, so an id that is not a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void signIn(String id, String name) {
        UserUtils.LoginInfo info = new UserUtils.LoginInfo();
        // A login type, openid and nickname saved through UserUtils are enough for the user tab to
        // show the name after the home resumes.
        info.loginType = 1;
        info.openid = id;
        info.nickname = name;
        UserUtils.saveLoginInfo(info);
    }

    @Test
    public void userTabOffersSignInThenShowsTheUserAndTheUnreadCount() throws Exception {
        View user = tab(R.id.tab_user);
        assertEquals(app.getString(R.string.login), text(user, R.id.user_name));
        user.findViewById(R.id.user_account).performClick();
        assertEquals(WXEntryActivity.class.getName(), next().getComponent().getClassName());

        signIn("u1", "Dana");
        // The same, already built tab view is checked after this pause and resume, so the saved
        // nickname shows up on resume without rebuilding the tab.
        home.pause().resume();
        assertEquals("Dana", text(user, R.id.user_name));
        ViewGroup badge = (ViewGroup) user.findViewById(R.id.message_badge);
        // The unread count arrives later, so the test waits for the badge; the count text is the
        // badge's child at index 1.
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) badge.getChildAt(1)).getText().toString());
    }

    @Test
    public void notificationsListBothTabsPostAReplyAndGiveBackTheCounts() throws Exception {
        signIn("u2", "Dana");
        View user = tab(R.id.tab_user);
        ViewGroup badge = (ViewGroup) user.findViewById(R.id.message_badge);
        await(() -> badge.getVisibility() == View.VISIBLE);
        user.findViewById(R.id.user_messages).performClick();
        // The messages row starts the notifications screen for a result with request code 7, and
        // that same intent builds the screen so it gets the same extras.
        ShadowActivity.IntentForResult opened = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(7, opened.requestCode);
        UserNotificationActivity notes = Robolectric.buildActivity(UserNotificationActivity.class, opened.intent)
                .setup().get();
        idle();
        // Both pages come from the adapter's cache, each wrapping a ListView as its first child:
        // page 0 holds comments and page 1 system notices.
        ListView comments = (ListView) ((ViewGroup) notes.pagerAdapter.getCachedPage(0)).getChildAt(0);
        ListView system = (ListView) ((ViewGroup) notes.pagerAdapter.getCachedPage(1)).getChildAt(0);
        await(() -> comments.getCount() == 1 && system.getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("Noa on City Lights", text(row, R.id.notification_title));

        row.findViewById(R.id.notification_reply).performClick();
        ViewGroup content = (ViewGroup) notes.findViewById(android.R.id.content);
        // The reply input is found as the last child of the content frame, so this relies on the
        // reply click attaching it at the end.
        CommentInputView input = (CommentInputView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.input.setText("Thanks, Noa");
        input.sendButton.performClick();
        boolean[] posted = {false};
        // Re-queries the program's comments until the sent text appears; posted is an array so the
        // callback can set it, and |= keeps it true once found.
        await(() -> {
            ProgramCommentService.getInstance().getComments("p_drama", data -> {
                for (ProgramComment c : (List<ProgramComment>) data) {
                    posted[0] |= "Thanks, Noa".equals(c.content);
                }
            });
            return posted[0];
        });

        // Back gives the counts left unseen: the comments tab was seen, the system tab not.
        notes.onBackPressed();
        // Back sets the result: the comments page was shown, so 0 unseen; the system page never
        // was, so 1.
        Intent result = shadowOf(notes).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        assertEquals(0, result.getIntExtra("USER_NEW_NOTIFICATION_COUNT", -1));
        assertEquals(1, result.getIntExtra("SYS_NEW_NOTIFICATION_COUNT", -1));
        home.pause();
        // The home is paused while the result arrives, and the one unseen system notice makes
        // dot_user visible.
        shadowOf(home.get()).receiveResult(opened.intent, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.dot_user).getVisibility());
        // Both lists were fetched, so the server now counts everything read.
        home.resume();
        await(() -> badge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void legalTermsOpenTheLinksAndRevokingConsentAsksAgainNextStart() {
        tab(R.id.tab_user).findViewById(R.id.user_legal).performClick();
        LegalTermsActivity terms = Robolectric.buildActivity(LegalTermsActivity.class, next()).setup().get();
        ViewGroup items = (ViewGroup) terms.findViewById(R.id.settings_group);
        items.getChildAt(0).performClick();
        // The first row opens the privacy document with a region query, the second the user
        // agreement link from resources.
        assertTrue(next().getDataString().startsWith("http://docs.example/res/doc/privacy.html?region="));
        items.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.user_agreement_link), next().getDataString());

        SettingItem consent = (SettingItem) items.getChildAt(2);
        assertTrue(consent.switchOn);
        // Turning the consent switch off asks for confirmation; the right button sets the privacy
        // state to 0 and a delayed step kills the process, so idleFor moves the clock 500 ms to
        // reach it.
        consent.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(0, ConnectionUtil.getPrivacyState(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // With consent back at 0, a fresh home finishes at once and starts PrivacyActivity, which
        // is the ask-again on the next start.
        assertTrue(Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get().isFinishing());
        assertEquals(PrivacyActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signInShowsTheAccountAndConfirmSavesAndReportsIt() throws Exception {
        Bundle profile = new Bundle();
        profile.putString("nick_name", "Dana");
        // The account's name and its nick_name user data are what the sign-in screen shows as id
        // and name.
        AccountManager.get(app).addAccountExplicitly(new Account("1001", "com.xiaomi"), null, profile);
        tab(R.id.tab_user).findViewById(R.id.user_account).performClick();
        Bundle[] reported = new Bundle[1];
        // The response object is put on the intent the account row started, so the screen's report
        // on confirm lands in reported.
        Intent login = next().putExtra("accountManagerResponse", new MiResponse(new IMiResponse.Stub() {
            @Override
            public void onResponse(Bundle response) {
                reported[0] = response;
            }
        }));
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, login).setup().get();
        View view = screen.getWindow().getDecorView();
        // The account profile is read asynchronously, so the screen's name field is polled.
        await(() -> "Dana".equals(text(view, R.id.user_name)));
        assertEquals("1001", text(view, R.id.user_id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mi_group).getVisibility());

        screen.findViewById(R.id.btn_login).performClick();
        // Confirm closes the screen, reports KEY_BOOLEAN_RESULT true, and saves the account's id
        // and nickname through UserUtils.
        assertTrue(screen.isFinishing());
        assertTrue(reported[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals("1001", UserUtils.getUserId());
        assertEquals("Dana", UserUtils.getNickname());
    }

    @Test
    public void storeTabAndOrdersPageLoadTheirPages() {
        // The store tab's root view is the WebView itself, which loads a page bundled in the app's
        // assets.
        WebView store = (WebView) tab(R.id.tab_store);
        assertEquals("file:///android_asset/web/store.html", shadowOf(store).getLastLoadedUrl());
        tab(R.id.tab_user).findViewById(R.id.user_orders).performClick();
        OrderListViewActivity orders = Robolectric.buildActivity(OrderListViewActivity.class, next()).setup().get();
        assertEquals("https://store.example/#/order/list",
                shadowOf((WebView) orders.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void addressListGivesTheTappedAddress() {
        // Addresses are stored as one string split on '|', so row 1 is the second address.
        app.getSharedPreferences("cloud_config", 0).edit().putString("addresses", "1 Main St|2 Side Rd").apply();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        idle();
        ListView list = (ListView) addresses.findViewById(R.id.address_listview);
        list.getAdapter().getView(1, null, list).performClick();
        // The tapped address comes back as the result intent's action, not as an extra.
        assertEquals("2 Side Rd", shadowOf(addresses).getResultIntent().getAction());
    }

    /** A first start in Korea, on a phone with the permission screen: the launcher hands over to the Korean flow. */
    private KoreaPrivacyMediaActivity koreaFirstStart() {
        Locale.setDefault(Locale.KOREA);
        ConnectionUtil.setPrivacyState(app, 0);
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = "com.miui.securitycenter";
        page.activityInfo.name = "PermissionUse";
        // Registering an activity for the permission-use action makes the phone look like it has
        // that screen, which the Korean flow opens first.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("miui.intent.action.APP_PERMISSION_USE"), page);
        // Korean locale with consent 0 makes the home finish at once and start
        // KoreaPrivacyMediaActivity, built from that intent below.
        assertTrue(Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get().isFinishing());
        return Robolectric.buildActivity(KoreaPrivacyMediaActivity.class, next()).setup().get();
    }

    @Test
    public void koreaAsksItsOwnConsentAndAgreeingOpensTheHome() {
        KoreaPrivacyMediaActivity media = koreaFirstStart();
        ShadowActivity.IntentForResult permission = shadowOf(media).getNextStartedActivityForResult();
        assertEquals("miui.intent.action.APP_PERMISSION_USE", permission.intent.getAction());
        // Passing 2308 as the permission screen's result lets the flow go on to the consent
        // screen, while a cancelled result ends it, as the next test shows.
        shadowOf(media).receiveResult(permission.intent, 2308, null);
        ShadowActivity.IntentForResult consent = shadowOf(media).getNextStartedActivityForResult();
        KoreaPrivacyActivity boxes = Robolectric.buildActivity(KoreaPrivacyActivity.class, consent.intent).setup().get();
        // Both boxes are ticked before agree, and agreeing stores consent 1 at once, before the
        // media screen hears back.
        boxes.findViewById(R.id.cb_1).performClick();
        boxes.findViewById(R.id.cb_2).performClick();
        boxes.findViewById(R.id.agree).performClick();
        assertEquals(1, ConnectionUtil.getPrivacyState(app));
        // RESULT_AGREE passed back to the media screen makes it start the home, which now stays
        // open because consent is 1.
        shadowOf(media).receiveResult(consent.intent, KoreaPrivacyActivity.RESULT_AGREE, null);
        assertFalse(Robolectric.buildActivity(HoriWidgetMainActivityV2.class, next()).setup().get().isFinishing());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void koreaBackingOutOfThePermissionScreenClosesTheFlow() {
        KoreaPrivacyMediaActivity media = koreaFirstStart();
        ShadowActivity.IntentForResult permission = shadowOf(media).getNextStartedActivityForResult();
        shadowOf(media).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        assertTrue(media.isFinishing());
        Locale.setDefault(Locale.US);
    }
}

/*
 * Robolectric tests of the TV guide: home tab, category and search, channel list, a channel's
 * week, reminders and programme detail. setUp registers the program's services, empties the static
 * IR log and saves one set-top box as the current device, so every change-channel click becomes IR
 * patterns the tests compare with that box's codes. The helpers chain screens by building
 * whichever activity the last click started, and poll the main looper until data loaded in the
 * background is on screen. The only state shared across tests is the static IR log and the device
 * registry, both reset before each test.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ProgramStart;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.ir.IrBlaster;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.CommentFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEventListActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGWeekActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.BannerPager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.DayEventsView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The TV guide's jobs, against the guide server stand-in and a saved set-top box. */
@RunWith(RobolectricTestRunner.class)
public class EpgJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test so the screens find the program's services registered on this
        // application.
        ProgramStart.registerServices(app);
        // SENT is static and collects every pattern sent, so it is emptied here for SENT.get(0) to
        // be the first code of the running test.
        IrBlaster.SENT.clear();
        ConnectionUtil.setPrivacyState(app, 1);
        // The box saved in the IR flow: each digit key has its own code.
        DeviceRegistry registry = DeviceRegistry.DeviceManager.getInstance();
        // Starting from an empty list keeps devices saved by earlier tests out of the registry.
        registry.setDevices(new ArrayList<>());
        DeviceModel box = new DeviceModel("Box", 101, new DeviceRecord(null, 2, 1, "Box", 0, "1", "m"));
        // Each digit maps to a pattern of 100 and 200 plus the digit, so channel 5 sends {100,
        // 205} and channel 1 sends {100, 201} below.
        box.codeData = "{\"frequency\":38000,\"keys\":{\"1\":[100,201],\"2\":[100,202],\"5\":[100,205],\"7\":[100,207]}}";
        registry.addDevice(box);
        // Makes the box the current device, which the change-channel buttons send to.
        registry.selectDevice(box.id, true);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 200 tries 50 ms apart with the main looper idled after each sleep; the final
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Builds the activity the next started intent names (the host's permission requests left out). */
    private <T extends Activity> T next(Class<T> cls) {
        Intent intent;
        // Skips started intents that name no component; if the queue runs dry, intent is null and
        // getComponent throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The channel screen, from the launcher's channel_list route, once page 0 shows 4 channels. */
    private ListView channels(EPGChannelActivity_v53[] screen) throws Exception {
        // Launched as a shortcut with the channel_list extra, the home routes straight to the
        // channel screen; setup() carries it to resume so the route runs.
        Robolectric.buildActivity(HoriWidgetMainActivityV2.class,
                new Intent(app, HoriWidgetMainActivityV2.class).putExtra("call_from", "shortcut")
                        .putExtra("channel_list", "")).setup();
        screen[0] = next(EPGChannelActivity_v53.class);
        // One-element arrays let the lambda hand back the list while the variables stay
        // effectively final.
        ListView[] list = new ListView[1];
        await(() -> {
            // getCachedPage(0) is null until the pager has made that page, so the wait covers the
            // page, its list and the four rows.
            View page = screen[0].pagerAdapter.getCachedPage(0);
            list[0] = page == null ? null : (ListView) ((ViewGroup) page).getChildAt(0);
            return list[0] != null && list[0].getCount() == 4;
        });
        return list[0];
    }

    @Test
    public void homeShowsTheGuideOpensACategoryAndSearches() throws Exception {
        HoriWidgetMainActivityV2 main = Robolectric.buildActivity(HoriWidgetMainActivityV2.class).setup().get();
        main.findViewById(R.id.tab_epg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView home = (ListView) main.findViewById(R.id.listview);
        await(() -> home.getAdapter() != null);
        // Home rows by adapter position: 0 search header, 1 banner, 2 category grid, 4 hot
        // programmes; each is built fresh from the adapter.
        BannerPager banner = (BannerPager) home.getAdapter().getView(1, null, home);
        assertEquals(3, banner.viewPager.getAdapter().getCount());
        ViewGroup categories = (ViewGroup) home.getAdapter().getView(2, null, home);
        ViewGroup hot = (ViewGroup) home.getAdapter().getView(4, null, home).findViewById(R.id.hot_programs);
        // Hot programmes are split over two row groups that together hold 4 items.
        assertEquals(4, ((ViewGroup) hot.getChildAt(0)).getChildCount() + ((ViewGroup) hot.getChildAt(1)).getChildCount());

        ((ViewGroup) categories.getChildAt(0)).getChildAt(2).performClick(); // "Sport"
        // The third child of the first category row is Sport, which opens the event list for that
        // category.
        EPGEventListActivity sport = next(EPGEventListActivity.class);
        ListView events = (ListView) ((ViewGroup) sport.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> events.getCount() > 0);
        // Every row must be one of Sport's four programmes, whatever the order or count.
        for (int i = 0; i < events.getCount(); i++) {
            assertTrue(text(events.getAdapter().getView(i, null, events), R.id.event_name)
                    .matches("Football Live|Tennis Open|Sport Today|Match Replay"));
        }

        home.getAdapter().getView(0, null, home).findViewById(R.id.search_text).performClick();
        EPGSearchActivity search = next(EPGSearchActivity.class);
        ViewGroup page = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        EditText words = (EditText) page.getChildAt(0);
        ListView found = (ListView) page.getChildAt(1);
        words.setText("harbour");
        // The search runs on the IME search action, not while typing; "harbour" matches one
        // programme.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> found.getCount() == 1);
        assertEquals("Star Harbour", text(found.getAdapter().getView(0, null, found), R.id.event_name));
    }

    @Test
    public void bannerWithNoEntriesStillSchedulesAndThreeEntriesMarkTheFirstDot() {
        // Built outside any activity; the callbacks do nothing since only scheduling and the dots
        // are checked.
        BannerPager banner = new BannerPager(app);
        BannerPager.PageCallback pages = new BannerPager.PageCallback() {
            public void onPageChange() {
            }

            public void onItemClick(int position) {
            }

            public void onBindItem(int position, ImageView view) {
            }
        };
        // As the guide home does with an empty banner list.
        banner.setImages(0, new BannerPager.BannerStyle(), pages);
        // Scheduling the next slide must not fail with zero pages.
        banner.scheduleNext();

        banner.setImages(3, new BannerPager.BannerStyle(), pages);
        // Child 1 of the banner is the dot row; with three pages only the first dot is enabled.
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
    }

    @Test
    public void channelListShowsWhatAirsFiltersAndSendsTheChannelToTheBox() throws Exception {
        EPGChannelActivity_v53[] screen = new EPGChannelActivity_v53[1];
        ListView list = channels(screen);
        // The channel pager has 5 pages, and page 0 lists 4 channels.
        assertEquals(5, screen[0].pagerAdapter.getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Movie Five", text(row, R.id.channel_name));
        // The row shows whichever of the channel's programmes airs now, so any of the three names
        // passes.
        assertTrue(text(row, R.id.event_name).matches("The Long Road|Star Harbour|Quiet Town"));

        // Movie Five is channel 5, a single digit, so exactly one pattern goes out, the box's code
        // for 5.
        row.findViewById(R.id.btn_change_channel).performClick();
        assertEquals(1, IrBlaster.SENT.size());
        assertArrayEquals(new int[] {100, 205}, IrBlaster.SENT.get(0).pattern);

        ((EditText) screen[0].searchBar.findViewById(R.id.search_edit)).setText("kids");
        // Text in the search bar filters the shown list at once, leaving only Kids Seven.
        assertEquals(1, list.getCount());
        assertEquals("Kids Seven", text(list.getAdapter().getView(0, null, list), R.id.channel_name));
    }

    /** The week of the channel "Sport Two", and its page of the day index (0 today) once filled. */
    private DayEventsView day(EPGWeekActivity[] week, int index) throws Exception {
        // Only the fields the week screen reads are set; the poster is empty.
        Channel sport = new Channel();
        sport._id = "ch2";
        sport.code = "sport2";
        sport.name = "Sport Two";
        sport.poster = "";
        sport.number = "2";
        // start() launches the week screen; next() builds it from the intent that launch queued.
        EPGWeekActivity.start(app, sport);
        week[0] = next(EPGWeekActivity.class);
        ViewPager pager = (ViewPager) week[0].findViewById(R.id.week_pageviewer);
        // The pager child at index is taken as that day's page, 0 being today.
        DayEventsView day = (DayEventsView) pager.getChildAt(index);
        await(() -> day.listView.getCount() > 0);
        return day;
    }

    @Test
    public void channelWeekShowsSevenDaysTodayFirst() throws Exception {
        EPGWeekActivity[] week = new EPGWeekActivity[1];
        DayEventsView day = day(week, 0);
        assertEquals("2 Sport Two", week[0].getTitleView().getText().toString());
        ViewGroup tabs = (ViewGroup) week[0].findViewById(R.id.week_title);
        ArrayList<View> labels = new ArrayList<>();
        // Exactly one tab shows today's English weekday abbreviation, out of seven pages in all.
        tabs.findViewsWithText(labels, new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        assertEquals(7, ((ViewPager) week[0].findViewById(R.id.week_pageviewer)).getAdapter().getCount());
        View last = day.listView.getAdapter().getView(day.listView.getCount() - 1, null, day.listView);
        // Match Replay is the last slot of Sport Two's schedule.
        assertEquals("Match Replay", text(last, R.id.event_name));
    }

    @Test
    public void bookingSetsAnAlarmWhoseNotificationOpensTheDetail() throws Exception {
        // Tomorrow's page: its last slot, 22:00, is still to come at any time of day.
        DayEventsView day = day(new EPGWeekActivity[1], 1);
        View last = day.listView.getAdapter().getView(day.listView.getCount() - 1, null, day.listView);
        assertEquals("Book", text(last, R.id.btn_book));
        last.findViewById(R.id.btn_book).performClick();
        assertEquals("Booked", text(last, R.id.btn_book));

        // The booking is checked through its alarm: the saved intent of its PendingIntent is sent
        // as a broadcast, as the alarm going off would deliver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(fired);
        // Idling lets the receiver post its notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(nm.getNotificationChannel(n.getChannelId())); // posted on a channel (targetSdk 26+)
        // The text names the booked programme and its channel.
        assertEquals("Match Replay starts soon on Sport Two", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EPGDetailActivityV53.class.getName(), open.getComponent().getClassName());
        // Opening the notification leads to the detail of programme p_replay.
        assertEquals("p_replay", open.getStringExtra(EPGDetailActivityV53.EXTRA_PROGRAM_ID));

        // A second click cancels: the button reads Book again and no alarm is left.
        last.findViewById(R.id.btn_book).performClick();
        assertEquals("Book", text(last, R.id.btn_book));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void detailShowsTheProgrammeFavouritesChangesChannelAndTakesComments() throws Exception {
        EPGChannelActivity_v53[] screen = new EPGChannelActivity_v53[1];
        ListView list = channels(screen);
        // Row 0 of page 0 is News One, channel 1; its image mask opens the detail of the programme
        // it shows.
        View row = list.getAdapter().getView(0, null, list);
        String name = text(row, R.id.event_name);
        row.findViewById(R.id.image_mask).performClick();
        EPGDetailActivityV53 detail = next(EPGDetailActivityV53.class);
        // events is set once the detail's background load ends.
        await(() -> detail.program.events != null);
        assertEquals(name, detail.getTitleView().getText().toString());
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.channel_number));
        assertEquals("News One", text(detail.getWindow().getDecorView(), R.id.channel_name));

        TextView fav = (TextView) detail.getActionBar().getCustomView().findViewById(R.id.btn_action);
        fav.performClick();
        FavoriteManager.getInstance().favorites = null;
        assertTrue(FavoriteManager.getInstance().isFavorite(detail.program._id));
        fav.performClick();
        FavoriteManager.getInstance().favorites = null;
        assertFalse(FavoriteManager.getInstance().isFavorite(detail.program._id));

        detail.findViewById(R.id.btn_change_channel).performClick();
        // Channel 1 sends the box's code for 1; index 0 because setUp emptied the log.
        assertArrayEquals(new int[] {100, 201}, IrBlaster.SENT.get(0).pattern);

        ((ViewPager) detail.findViewById(R.id.content_pager)).setCurrentItem(2);
        // Page 2 of the detail pager holds the comments; idling lets its fragment attach.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup page = null;
        // Keeps the view of the last CommentFragment found; if none is attached, page stays null
        // and getChildAt throws.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            page = f instanceof CommentFragment ? (ViewGroup) f.getView() : page;
        }
        // On the comments page the input is child 0 and the list child 1.
        ListView comments = (ListView) page.getChildAt(1);
        CommentInputView input = (CommentInputView) page.getChildAt(0);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50); // the comments already there load first
            shadowOf(Looper.getMainLooper()).idle();
        }
        input.input.setText("Good one");
        input.sendButton.performClick();
        // Done once the list's last row carries the sent text.
        await(() -> comments.getCount() > 0 && "Good one".equals(((EPGProgramCommentItem) comments.getAdapter()
                .getView(comments.getCount() - 1, null, comments)).getComment().content));
    }
}

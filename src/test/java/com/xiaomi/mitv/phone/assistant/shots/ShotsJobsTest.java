/*
 * Drives the TV screenshot list, screenshot sharing and the screenshot show, local videos played
 * on the TV, and the screen recorder, all under Robolectric with a TV connected. setUp runs in a
 * fixed order: local AssistantServer and its host preference, then ConnectedTv.connect, a
 * connected Wi-Fi network, a TvAppStandIn started on that TV, storage permissions and a
 * "com.xiaomi" account. Each test builds an activity, follows the intents it starts with next, and
 * uses waitFor to pump the main looper until background work shows up on screen, in a file, or in
 * the requests recorded by server or tvApps. tearDown stops the TV, the server and the
 * MilinkManager service.
 */
package com.xiaomi.mitv.phone.assistant.shots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.airkan.http.HttpService;
import com.evlerio.tv.TvAppStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.phone.assistant.ConnectedTv;
import com.xiaomi.mitv.phone.assistant.activity.ScreenRecorderDemo;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotListActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowCommentRepliesActivity;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotSubmitActivity;
import com.xiaomi.mitv.phone.assistant.activity.TopicListActivity;
import com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity;
import com.xiaomi.mitv.phone.assistant.request.ServerRequest;
import com.xiaomi.mitv.phone.assistant.server.AssistantServer;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

/** The TV screenshots, the screenshot show, local videos and the screen recorder, with a TV connected. */
@RunWith(RobolectricTestRunner.class)
public class ShotsJobsTest {
    /**
     * Passed to ConnectedTv.connect and as the "mac" extra of MiWifiRCActivity, so the remote
     * addresses the same TV that setUp connected.
     */
    private static final String MAC = "aa:bb:cc:dd:ee:13";
    private Application app;
    private TvStandIn tv;
    private TvAppStandIn tvApps;
    /**
     * Its requests and shots lists record what the app sent, and the tests read them to check
     * query strings and shared pictures.
     */
    private AssistantServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AssistantServer(app);
        // Committed before any activity is built, so every server request the screens make goes to
        // this server's host.
        app.getSharedPreferences("app_config", 0).edit().putString(ServerRequest.SERVER_HOST, server.getHost()).commit();
        // Must come before tvApps is started, because TvAppStandIn.start takes the TV returned
        // here.
        tv = ConnectedTv.connect(app, MAC);
        // The phone is on Wi-Fi.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
        // tvApps records the requests and played entries that the video and recorder tests wait
        // on.
        tvApps = new TvAppStandIn().start(tv);
        // Lets the app write shots into DCIM/Screenshots and read videos from external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Signed in with a Xiaomi account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user1", "com.xiaomi"));
    }

    @After
    public void tearDown() {
        tv.stop();
        server.stop();
        // MilinkManager is reached through getInstance rather than through a field of this test,
        // so its service is stopped explicitly here along with the TV and the server.
        MilinkManager.getInstance().stopService();
    }

    /**
     * Polls at most 100 times. Each pass moves the paused main looper clock 200 ms ahead, running
     * posted and delayed work that is due, then sleeps 30 ms of real time for background threads.
     * That caps the wait near 3 s of real time and 20 s of looper time. The final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lays the screen out and returns the texts it shows. */
    private static String screen(Activity activity) {
        // ConnectedTv.screen lays the content out and joins the shown texts with "|", which is why
        // the tests look for strings such as "fan1|c1|".
        return ConnectedTv.screen(activity.findViewById(android.R.id.content));
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
     * next start only once. The target class is checked before the activity is built through
     * setup, and a missing start fails here.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static File shots() {
        // Shots are read back from the Screenshots folder of the public DCIM directory, where both
        // a capture and a saved remote picture are expected to land.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
    }

    @Test
    public void captureListsTheShotWhichOpensAndARemoteOneIsSaved() throws Exception {
        // The list is built before anything is captured, so the first assert sees it with no
        // shots.
        ScreenShotListActivity list = Robolectric.buildActivity(ScreenShotListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // The adapter count is one more than the number of shots: an empty list counts 1, and
        // after one capture it counts 2, as the wait below expects.
        assertEquals(0, rows.getAdapter().getCount() - 1);
        // The capture button takes the TV's screen. The single new file must hold exactly
        // TvStandIn.SCREEN.
        list.findViewById(R.id.screen_shot_button).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 2);
        File[] files = shots().listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(TvStandIn.SCREEN, Files.readAllBytes(files[0].toPath()));
        // The shot opens the share screen, whose picture opens full size.
        screen(list);
        ((ViewGroup) rows.getChildAt(1)).findViewById(R.id.scree_shot_1).performClick();
        // Clicking the first picture in row 1 must start ScreenShotSubmitActivity, which next
        // builds from the started intent.
        ScreenShotSubmitActivity submit = next(list, ScreenShotSubmitActivity.class);
        // Its Share button shows its word and its box.
        TextView share = (TextView) submit.findViewById(R.id.btn_action);
        assertEquals("Share", share.getText().toString());
        // Index 2 of getCompoundDrawables is the drawable at the end of the text, and a positive
        // intrinsic width shows it was loaded.
        assertTrue(share.getCompoundDrawables()[2].getIntrinsicWidth() > 0);
        submit.findViewById(R.id.submit_pic).performClick();
        ScreenShotPictureActivity picture = next(submit, ScreenShotPictureActivity.class);
        assertTrue(((ImageView) picture.findViewById(R.id.scree_shot_show_pic)).getDrawable() != null);
        // A remote picture (the TV's screen) is saved to the gallery.
        String url = "http://127.0.0.1:" + app.getSharedPreferences("app_config", 0).getString("tv_http_port", "") + "/screenshot";
        // The url is built from the "tv_http_port" value in app_config plus "/screenshot". If that
        // value is missing, the port part is empty.
        ScreenShotPictureActivity remote = Robolectric.buildActivity(ScreenShotPictureActivity.class,
                new Intent(app, ScreenShotPictureActivity.class).putExtra("url", url)).setup().get();
        // The remote picture loads in the background, so the save button is only tapped once the
        // ImageView holds a drawable.
        waitFor(() -> ((ImageView) remote.findViewById(R.id.scree_shot_show_pic)).getDrawable() != null);
        remote.findViewById(R.id.btn_action).performClick();
        assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast());
        // Saving adds a second file next to the captured one, and exactly one path is handed to
        // the media scanner.
        assertEquals(2, shots().listFiles().length);
        assertEquals(1, org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().size());
        // The Wi-Fi remote's capture button takes a shot and shows it.
        MiWifiRCActivity rc = Robolectric.buildActivity(MiWifiRCActivity.class,
                new Intent(app, MiWifiRCActivity.class).putExtra("mac", MAC)).setup().get();
        // The title turns into the TV's name once the remote has found the TV, so capture is
        // tapped only after that.
        waitFor(() -> "Living room TV".equals(rc.getTitleView().getText().toString()));
        rc.findViewById(R.id.rc_capture).performClick();
        // peekNextStartedActivity does not remove the intent, so the getNextStartedActivity call
        // below still receives it.
        waitFor(() -> shadowOf(rc).peekNextStartedActivity() != null);
        Intent shown = shadowOf(rc).getNextStartedActivity();
        assertEquals(ScreenShotPictureActivity.class.getName(), shown.getComponent().getClassName());
        // The "path" extra must name the captured file, and the file must already exist on disk
        // when the picture screen is started.
        assertTrue(new File(shown.getStringExtra("path")).isFile());
    }

    @Test
    public void showPageCommentsPageOnAndPostRepliesListAndTopicIsPicked() throws Exception {
        // "s1" is the screenshot id that must come back in the post query below. The "url" extra
        // is only a placeholder string.
        ScreenShotShowActivity show = Robolectric.buildActivity(ScreenShotShowActivity.class,
                new Intent(app, ScreenShotShowActivity.class).putExtra("id", "s1").putExtra("url", "u")).setup().get();
        // Comments render as name|text|, so "fan1|c1|" is the first comment of the first page.
        waitFor(() -> screen(show).contains("fan1|c1|"));
        // The list's end is shown: the next page comes.
        waitFor(() -> screen(show).contains("fan11|c11|"));
        // The comment box opens in a PopupWindow rather than an activity, so its content view is
        // taken from the application shadow's latest popup.
        show.findViewById(R.id.screenshot_comment_button).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.comment_input)).setText("Nice");
        // The post query carries the id extra, the account name added in setUp ("user1") and the
        // typed text, in that order.
        popup.findViewById(R.id.comment_send).performClick();
        waitFor(() -> server.requests.contains("/screenshot/post?id=s1&account=user1&comment=Nice"));
        // The toast is awaited separately, because the request can be recorded before the answer
        // reaches the main thread.
        waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));

        // Built directly with a user id and a reply count of 1, and the single reply must show as
        // "Dana|Agreed|Goal!|".
        Activity replies = Robolectric.buildActivity(ScreenShotShowCommentRepliesActivity.class,
                new Intent(app, ScreenShotShowCommentRepliesActivity.class).putExtra("userId", "u1")
                        .putExtra("repliesCnt", 1)).setup().get();
        waitFor(() -> screen(replies).contains("Dana|Agreed|Goal!|"));

        // An empty file is enough here, since this part only checks the topic picker and not the
        // upload.
        File file = new File(app.getCacheDir(), "mitvscreenshot_1.png");
        new FileOutputStream(file).close();
        ScreenShotSubmitActivity submit = Robolectric.buildActivity(ScreenShotSubmitActivity.class,
                new Intent(app, ScreenShotSubmitActivity.class).putExtra("file", file.getPath())).setup().get();
        submit.findViewById(R.id.submit_topic).performClick();
        // The request intent is kept so that receiveResult below can match the result to this
        // request.
        Intent pick = shadowOf(submit).getNextStartedActivityForResult().intent;
        // Robolectric does not run the started activity by itself, so the picker is built here
        // from the request intent.
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, pick).setup().get();
        ((EditText) topics.findViewById(R.id.topic_edittext)).setText("#2");
        // Typing "#2" narrows the shown topics: Topic2 stays, wrapped as "#Topic2#", and Topic1
        // disappears.
        assertTrue(screen(topics).contains("#Topic2#|") && !screen(topics).contains("#Topic1#"));
        ListView topicRows = (ListView) topics.findViewById(R.id.topic_listview);
        // Header views come before data rows in the ListView, so skipping getHeaderViewsCount()
        // makes the click land on the first topic row.
        topicRows.getChildAt(topicRows.getHeaderViewsCount()).performClick();
        assertEquals("Topic2", shadowOf(topics).getResultIntent().getStringExtra("result"));
        // The result is delivered by hand with the same request intent. The submit screen then
        // wraps the returned "Topic2" as "#Topic2#" in the subject field.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        assertEquals("#Topic2#", ((EditText) submit.findViewById(R.id.submit_subject)).getText().toString());
    }

    @Test
    public void aRealSizeShotIsSharedWithItsSubject() throws Exception {
        // 800 * 1024 = 819200 random bytes from a fixed seed of 1, so the picture is the same on
        // every run and can be compared byte for byte after the upload.
        File file = new File(app.getCacheDir(), "mitvscreenshot_2.png");
        byte[] picture = new byte[800 * 1024];
        new java.util.Random(1).nextBytes(picture);
        Files.write(file.toPath(), picture);
        ScreenShotSubmitActivity submit = Robolectric.buildActivity(ScreenShotSubmitActivity.class,
                new Intent(app, ScreenShotSubmitActivity.class).putExtra("file", file.getPath())).setup().get();
        ((EditText) submit.findViewById(R.id.submit_subject)).setText("Goal!");
        // Each share is recorded by the server as a JSON string in shots, with the subject and the
        // url where the picture is kept.
        submit.findViewById(R.id.btn_action).performClick();
        waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 is the only share made so far.
        org.json.JSONObject shot = new org.json.JSONObject(server.shots.get(0));
        assertEquals("Goal!", shot.getString("subject"));
        // The server keeps the picture as it was shared, at the shot's url.
        assertArrayEquals(picture, new java.net.URL(shot.getString("url")).openStream().readAllBytes());
        // With the picture gone, the share fails with its own message.
        file.delete();
        // The picture file was deleted just before this second tap, so the share has nothing to
        // upload.
        submit.findViewById(R.id.btn_action).performClick();
        // Only the specific failure text ends the wait, so a leftover "Sent" toast from the first
        // share does not count.
        waitFor(() -> "Could not share the screenshot".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPhoneVideoIsFetchedByTheTvThenTheRemoteOpens() throws Exception {
        // The folder is named "Movies" under the external storage root, which is the folder name
        // the list must show.
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "clip.mp4"));
        out.write("video bytes".getBytes());
        out.close();
        // The binder from a fully set-up HttpService is registered for this component, so the
        // activity's bindService receives a working service through which the TV can fetch the
        // phone's file.
        Intent http = new Intent(app, HttpService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HttpService.class),
                Robolectric.setupService(HttpService.class).onBind(http));
        VideoLocalActivity folders = Robolectric.buildActivity(VideoLocalActivity.class).setup().get();
        waitFor(() -> screen(folders).contains("Movies|"));
        ListView list = (ListView) folders.findViewById(R.id.video_list);
        // Row 0 is expected to be the Movies folder, and opening it starts VideoLocalActivity
        // again, this time listing that folder's videos.
        list.getChildAt(0).performClick();
        VideoLocalActivity videos = next(folders, VideoLocalActivity.class);
        waitFor(() -> screen(videos).contains("clip.mp4|"));
        ((ListView) videos.findViewById(R.id.video_list)).getChildAt(0).performClick();
        // Tapping the clip makes the TV play it, and each play is recorded in tvApps.played.
        waitFor(() -> tvApps.played.size() == 1);
        // The played entry doubles as the assert message, so a failure shows the whole entry.
        assertTrue(tvApps.played.get(0), tvApps.played.get(0).endsWith(":11"));
        // After the TV is told to play, the screen opens the Wi-Fi remote, addressed by the
        // connected TV's "mac".
        waitFor(() -> shadowOf(videos).peekNextStartedActivity() != null);
        Intent remote = shadowOf(videos).getNextStartedActivity();
        assertEquals(MiWifiRCActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(MAC, remote.getStringExtra("mac"));
    }

    @Test
    public void screenRecorderStartsStopsAndDownloads() throws Exception {
        // All three buttons live on one activity, so the recording name carries over from stop to
        // the file button on the same instance.
        Activity demo = Robolectric.buildActivity(ScreenRecorderDemo.class).setup().get();
        demo.findViewById(R.id.recorder_start).performClick();
        // The start request is recorded with an empty params value.
        waitFor(() -> tvApps.requests.contains("startscreenrecorder?params="));
        demo.findViewById(R.id.recorder_stop).performClick();
        // The stop's answer names the recording that the file button fetches.
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(demo, "recordingFile") != null);
        demo.findViewById(R.id.recorder_file).performClick();
        // The download lands at mitvassistant/assist_screen_recorder.mp4 under the external
        // storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "mitvassistant/assist_screen_recorder.mp4");
        // The download runs in the background, so the test waits until the length matches before
        // comparing the bytes.
        waitFor(() -> file.length() == TvAppStandIn.RECORDING_BYTES.length);
        assertArrayEquals(TvAppStandIn.RECORDING_BYTES, Files.readAllBytes(file.toPath()));
    }
}

/*
 * Checks that VideoAlbumListActivity, opened with a topic id and name, asks an AssistantServer for
 * that topic's videos and lists them in the server's order. The test first points the app's server
 * host preference at the local server. It then builds the activity and pumps the main looper until
 * the adapter fills. Finally it lays the list out so row views exist, and checks the first two
 * titles and the query of the first recorded request.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.request.ServerRequest;
import com.xiaomi.mitv.phone.assistant.server.AssistantServer;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valdezo.valdezo.R;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumListActivityTest {

    /** The Wi-Fi remote's push opens a topic: the list shows the videos the server has for it. */
    @Test
    public void showsTheTopicsVideos() throws Exception {
        AssistantServer server = new AssistantServer(RuntimeEnvironment.getApplication());
        // The host is committed synchronously before the activity is built, so the request made
        // during setup goes to this server's host and not to a default.
        AppConfig.prefs(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerRequest.SERVER_HOST, server.getHost()).commit();
        // "t7" is the id the server request must carry (checked at the end), and "Nature" is the
        // topic name extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAlbumListActivity.class)
                .putExtra("topicId", "t7").putExtra("topicName", "Nature");
        // setup() runs the activity through create, start and resume, so the load has begun when
        // this returns.
        VideoAlbumListActivity activity = Robolectric.buildActivity(VideoAlbumListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Polls at most 100 times, about 5 s: while the adapter is still empty it sleeps 50 ms and
        // then drains the paused main looper, so a response posted from a background thread
        // reaches the adapter. If the adapter stays empty the loop just ends and the asserts below
        // fail.
        for (int i = 0; i < 100 && activity.adapter.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ListView only creates child views during layout, so without this measure and layout
        // getChildAt would return null; 1080 by 1920 leaves room for at least the two rows
        // checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Mountain Rivers", ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
        assertEquals("Ocean Cities", ((TextView) list.getChildAt(1).findViewById(R.id.video_title)).getText().toString());
        // requests keeps what the server received in arrival order, so index 0 is the first
        // request the activity made.
        assertTrue(server.requests.get(0).contains("topic_id=t7"));
        server.stop();
    }
}

package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPGChannelActivityTest {

    @Test
    public void channelScreenShowsTheGuideServersChannelsWithWhatAirsNow() throws Exception {
        // The launcher's "channel_list" route opens the screen this way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EPGChannelActivity_v53.class)
                .putExtra("channel_list", "").putExtra(EPGChannelActivity_v53.EXTRA_DEFAULT_TAB, 0);
        EPGChannelActivity_v53 activity =
                Robolectric.buildActivity(EPGChannelActivity_v53.class, intent).setup().get();

        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getCount() < 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            View page = activity.pagerAdapter.getCachedPage(0);
            list = page == null ? null : (ListView) ((ViewGroup) page).getChildAt(0);
        }
        assertEquals(4, list.getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("5  Movie Five", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        String now = ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
        assertTrue(now, now.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d  (The Long Road|Star Harbour|Quiet Town)"));
    }
}

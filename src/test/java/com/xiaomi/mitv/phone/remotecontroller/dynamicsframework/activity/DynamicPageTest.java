/*
 * Robolectric tests of the server-built pages. An activity opened for a page id fetches its blocks
 * and shows them as cards, and a card click starts an intent that the tests take from the
 * application's started-activity queue. The helpers poll the main looper until a condition holds
 * and find views by exact text, so a card is reached through its text and clicked on its parent.
 * The second test pages the block list with synthetic upward drags.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.activity.VideoLocalActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGEventListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import valdezo.valdezo.R;

@RunWith(RobolectricTestRunner.class)
public class DynamicPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times 50 ms apart, about ten seconds, idling the main looper so results
     * posted from background work run; it returns quietly when time runs out, so callers assert
     * afterwards.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view showing exactly this text, searched depth first. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The condition rechecks instanceof on each pass, so a plain view that fails the text test
        // falls through to null; the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pageShowsServedBlocksAsTabsAndCardsOpenTheirTargets() throws Exception {
        // Page id 5 is the one whose blocks include "Live sport"; the wait below holds until they
        // are drawn.
        DynamicsFrameworkActivity page = Robolectric.buildActivity(DynamicsFrameworkActivity.class,
                new Intent().putExtra("id", "5")).setup().get();
        View root = page.getWindow().getDecorView();
        await(() -> find(root, "Live sport") != null);
        assertEquals("Sport", page.getTitleView().getText().toString());

        ((View) find(root, "Cup Final\nSport Two").getParent()).performClick();
        // The card's text joins title and channel with a newline and the click is made on its
        // parent; getNextStartedActivity removes the intent from the queue, so each click is
        // checked against the intent it started, in order.
        Intent program = shadowOf(app).getNextStartedActivity();
        assertEquals("mirc://details/program", program.getDataString());
        assertEquals("p_match", program.getStringExtra("PROGRAM_ID"));
        assertEquals("2", program.getStringExtra("CHANNEL_NUMBER"));

        ((View) find(root, "Sport Two this week").getParent()).performClick();
        assertEquals("mirc://channel/week", shadowOf(app).getNextStartedActivity().getDataString());
        ((View) find(root, "More programmes").getParent()).performClick();
        // The "More programmes" card opens the block list with id 7, the same id the paging test
        // opens directly.
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(SwipeRefreshDFActivity2.class.getName(), list.getComponent().getClassName());
        assertEquals("7", list.getStringExtra("id"));

        // The guide's home page: its category card lists that category's programmes, its help card a page,
        // its local-video card the phone's videos.
        View home = Robolectric.buildActivity(DynamicsFrameworkActivity.class).setup().get().getWindow().getDecorView();
        // Built with no id extra, the activity shows the guide's home page.
        await(() -> find(home, "Movies") != null);
        ((View) find(home, "Movies").getParent()).performClick();
        // The Movies card's intent is built into the event list, whose list view is the first
        // child of the content frame.
        EPGEventListActivity movies = Robolectric.buildActivity(EPGEventListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView events = (ListView) ((ViewGroup) movies.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> events.getCount() > 0);
        assertTrue(events.getCount() > 0);
        ((View) find(home, "Guide help").getParent()).performClick();
        // The home's cards still start their targets after other activities have been built on
        // top.
        View help = Robolectric.buildActivity(DynamicsFrameworkActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        await(() -> find(help, "Using the guide") != null);
        assertNotNull(find(help, "Using the guide"));
        ((View) find(home, "Videos on this phone").getParent()).performClick();
        assertEquals(VideoLocalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blockListPagesOnAsItIsPulled() throws Exception {
        SwipeRefreshDFActivity2 list = Robolectric.buildActivity(SwipeRefreshDFActivity2.class,
                new Intent().putExtra("id", "7")).setup().get();
        RecyclerView blocks = list.findViewById(R.id.recyclerview);
        // The first page holds 2 blocks; each pull asks for the next page, so the count goes 2,
        // then 3, then stays.
        await(() -> blocks.getAdapter().getItemCount() == 2);
        assertEquals("More programmes", list.getTitleView().getText().toString());

        pullUp(list.swipeRefreshLayout);
        await(() -> blocks.getAdapter().getItemCount() == 3);
        assertEquals(3, blocks.getAdapter().getItemCount());
        pullUp(list.swipeRefreshLayout); // past the last page: nothing more is asked for
        // With no page left, the third pull leaves the loading row INVISIBLE.
        assertEquals(View.INVISIBLE, list.loadingGroup.getVisibility());
    }

    /**
     * Drags 200 pixels upward at x 100, down at y 400, move and up at y 200 within 60 ms, on the
     * same view, then idles the looper so the load the drag starts is handled.
     */
    private static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

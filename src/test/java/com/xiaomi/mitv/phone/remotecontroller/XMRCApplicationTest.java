/*
 * Checks that the application Robolectric creates is the one XMRCApplication.getInstance returns,
 * and that AppStateHelper is initialised by then. It also checks that started activities are
 * counted: the app has active users and is in the foreground while any is started, and neither
 * holds after the last one stops.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XMRCApplicationTest {

    @Test
    public void processStartInitialisesAndCountsStartedActivities() {
        XMRCApplication app = XMRCApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertTrue(AppStateHelper.isInitialized());
        assertFalse(app.hasActiveUsers());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(app.hasActiveUsers());
        assertTrue(AppStateHelper.isForeground());

        // One of two is still started, so the count stays above zero and both flags stay true.
        first.stop();
        assertTrue(app.hasActiveUsers());
        assertTrue(AppStateHelper.isForeground());
        second.stop();
        assertFalse(app.hasActiveUsers());
        assertFalse(AppStateHelper.isForeground());

        // keepAlive holds the app in the foreground after the last activity stops.
        app.keepAlive.set(true);
        // Restarting and stopping second brings the count back to zero, yet both flags stay true.
        second.start();
        second.stop();
        assertTrue(app.hasActiveUsers());
        assertTrue(AppStateHelper.isForeground());
    }
}

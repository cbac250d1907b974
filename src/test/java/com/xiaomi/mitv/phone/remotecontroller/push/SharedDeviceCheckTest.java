/*
 * Drives the shared-device check from push to notification under Robolectric. A pass-through push
 * broadcast reaches the app's receiver, which queues a start of BackgroundService. The test runs
 * that service by hand, then polls the shadow NotificationManager until a notification appears and
 * inspects where tapping it leads. The three pushes must stay in this order: the notification from
 * the first run is what makes the second, unforced push start nothing, while the forced third push
 * starts a check again.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.ConnectionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedDeviceCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service hands a pass-through message to the app's receiver. */
    private void push(boolean force) {
        // The broadcast is addressed to this app's package, and its JSON payload carries the
        // action, the isForce flag taken from the argument, and a maxDelay of 1.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage(
                        "{\"action\":\"check_shared_devices\",\"isForce\":" + force + ",\"maxDelay\":1}")));
        // Robolectric delivers broadcasts through the main looper, so idling it runs the receiver
        // before push returns, and callers can read the started service at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushChecksSharedRemotesAndNotifiesAtMostOnceInSixHours() throws Exception {
        ConnectionUtil.setPrivacyState(app, 1);
        app.getSharedPreferences("cloud_config", 0).edit().putFloat("latitude", 31.2f).putFloat("longitude", 121.5f).commit();
        push(false);
        // The receiver only records a service start; handing that intent to buildService lets
        // onStartCommand see the same extras.
        Intent check = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BackgroundService.class, check).create().startCommand(0, 1);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification can arrive after other threads finish, so this polls up to 200 times at
        // 50 ms (about 10 s), idling the looper each time; if nothing comes, get(0) below fails.
        for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(HoriWidgetMainActivityV2.class.getName(), tap.getComponent().getClassName());
        assertEquals("rc_push", tap.getStringExtra("call_from"));
        assertEquals(1, tap.getIntExtra("share_rc_id", -1));

        // An unforced push right after the notification must start no service, while isForce true
        // gets past that limit and starts the check again.
        push(false);
        assertNull(shadowOf(app).getNextStartedService());
        push(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}

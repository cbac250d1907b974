/*
 * Runs the phone's media client services under Robolectric against a TV and its media side, which
 * listen on local ports, binding each service by its action as a client app would. setUp brings up
 * the TV, then its media side from it, then hands the services' binders to the app. Each test
 * issues commands through a bound service, then checks two things: what the media side recorded,
 * and what reached the phone-side callbacks. Answers land asynchronously, so every check goes
 * through waitFor, which drains the main looper between short sleeps. The callback stubs append
 * readable strings to heard, and tests wait on its contents.
 */
package com.evlerio.airkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.phone.AirkanClientService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.api.DeviceManager;
import com.evlerio.airkan.phone.api.DeviceServiceCallback;
import com.evlerio.airkan.phone.api.VideoManager;
import com.evlerio.airkan.phone.api.VideoServiceCallback;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;
import com.evlerio.tv.TvMediaStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.phone.remotecontroller.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics makes Bitmap compress and BitmapFactory decode real JPEG data, which the
 * large-photo test measures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaServicesTest {
    private Application app;
    private TvStandIn tv;
    /**
     * Started from tv; it records what arrives on each channel ("player", "photo") and keeps the
     * images sent to it.
     */
    private TvMediaStandIn media;
    /**
     * Synchronized because the callback stubs add to it while the test thread polls it with
     * contains.
     */
    private final List<String> heard = Collections.synchronizedList(new java.util.ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The TV and its media side take free ports and write them into the app's settings.
        tv = new TvStandIn("Living room TV", "aa:bb:cc:dd:ee:21").start(app);
        // media is started from tv, so the TV has to be running first.
        media = new TvMediaStandIn().start(tv, app);
        // The host's part: Robolectric creates no bound service, so each binder is handed over, in the
        // manifest's order (the remote-control client's search runs when the media client registers).
        ProgramStart.registerServices(app);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    /** Binds the service by its action as a client does, and returns the binder it is handed. */
    private IBinder bind(String action) throws InterruptedException {
        // A one-element array lets the anonymous ServiceConnection hand the binder back, since it
        // can only capture effectively final locals.
        final IBinder[] binder = new IBinder[1];
        // setPackage pins the implicit action intent to this app, as bindService requires an
        // explicit intent on current Android.
        app.bindService(new Intent(action).setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers onServiceConnected on the main looper, so waitFor has to idle it;
        // the test fails if no binder arrives within the wait.
        waitFor(() -> binder[0] != null);
        return binder[0];
    }

    private IAirkanClientService bindAirkan() throws InterruptedException {
        // asInterface wraps the binder in the AIDL proxy, or returns the local stub when the
        // service lives in the same process.
        return IAirkanClientService.Stub.asInterface(bind("com.evlerio.airkan.phone.aidl.IAirkanClientService"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so an already true condition returns at
        // once; otherwise there are at most 100 rounds of idle plus 50 ms, about 5 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final assert turns a timeout into a test failure instead of letting the test run on
        // with stale state.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void videoCommandsReachTheDiscoveredTvAndItsAnswersTheManager() throws Exception {
        IAirkanClientService service = bindAirkan();
        VideoServiceCallback callback = new VideoServiceCallback();
        VideoManager manager = new VideoManager(callback);
        service.registerVideoCallback(callback);
        // Discovery finds the TV's media service.
        waitFor(() -> AirkanClientService.registry.getDevices().size() == 1);
        // With null arguments the service picks the discovered device; the manager reaching
        // STATE_INITIALIZED marks the session as open.
        service.connectDefault(null, null);
        waitFor(() -> manager.state == VideoManager.PlaybackState.STATE_INITIALIZED);
        int cookie = 0;

        service.play(cookie, "http://127.0.0.1/v.mp4");
        // Waiting for prepared means the later commands reach a player that has already handled
        // play.
        waitFor(() -> manager.prepared);
        service.seek(cookie, 30000);
        service.pause(cookie);
        service.resume(cookie);
        service.setVolume(cookie, (byte) 20);
        ParcelQueryData query = new ParcelQueryData();
        // The length and position set here show up in the query entry of the expected list.
        query.length = 1;
        query.position = 1;
        service.query(cookie, query);
        // The query's answer is what fills playInfo.duration, so this wait proves the answer came
        // back to the manager.
        waitFor(() -> manager.playInfo.duration == 600000);
        service.stop(cookie);
        // Seven calls run from play to stop, and stop is the last one, so seven entries means
        // every command has arrived.
        waitFor(() -> media.received("player").size() == 7);

        // The entries come in the same order as the calls and carry their arguments, such as 30000
        // for the seek and 20 for the volume.
        assertEquals(Arrays.asList("1,http://127.0.0.1/v.mp4,,", "5,30000", "3", "4", "8,20", "9,1,1,0,0", "2"),
                media.received("player"));
        // The manager ends up holding the position and volume that the seek and setVolume calls
        // sent.
        assertEquals(30000, manager.playInfo.position);
        assertEquals(20, manager.playInfo.volume);
        assertEquals(VideoManager.PlaybackState.STATE_PLAYING, manager.state);
    }

    @Test
    public void aTvFoundAgainOnRejoiningWifiReachesTheDeviceCallbackAndStaysListed() throws Exception {
        IAirkanClientService service = bindAirkan();
        DeviceServiceCallback callback = new DeviceServiceCallback();
        DeviceManager manager = new DeviceManager(callback);
        service.registerDeviceCallback(callback);
        // The phone rejoins Wi-Fi after the search's start-up time, in which it ignores network changes.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The 2.5 s sleep outlasts the search's start-up window described above, so the change
        // broadcast is not ignored.
        Thread.sleep(2500);
        // The connectivity broadcast starts a new search, which finds the TV again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> manager.connectedDevice != null);
        // Finding the same TV again leaves one registry entry, not a duplicate.
        assertEquals(1, AirkanClientService.registry.getDevices().size());
    }

    @Test
    public void photoCommandsReachTheTvAndItsAnswersTheCallback() throws Exception {
        IAirkanClientService service = bindAirkan();
        service.registerPhotoCallback(new PhotoCallback());
        VideoServiceCallback session = new VideoServiceCallback();
        VideoManager manager = new VideoManager(session);
        service.registerVideoCallback(session);
        // connect returns the cookie that every photo call below passes.
        int cookie = service.connect("Living room TV", "127.0.0.1");
        // The video callback is registered only to learn when the connection is ready.
        waitFor(() -> manager.state == VideoManager.PlaybackState.STATE_INITIALIZED);
        service.photoRequest(cookie, "http://127.0.0.1/album");
        // heard gets "event <type> <msg>" strings, so this waits for the request's URL to come
        // back in an event.
        waitFor(() -> heard.contains("event 1 http://127.0.0.1/album"));
        ParcelPhotoInfo a = new ParcelPhotoInfo();
        a.id = 1;
        a.url = "a.jpg";
        ParcelPhotoInfo b = new ParcelPhotoInfo();
        b.id = 2;
        b.url = "b.jpg";
        // Two photos go in one push; the expected "5,…" entry lists each id followed by its url.
        service.photoPush(cookie, new ParcelPhotoInfo[] {a, b});
        service.photoShow(cookie, true, 2, 5, true);
        service.photoRotate(cookie, 2, true, 1.0f);
        waitFor(() -> heard.contains("event 7 2"));
        service.photoClose(cookie);
        // onFinished after photoClose marks the end of the photo session.
        waitFor(() -> heard.contains("finished"));

        // Five entries, one per photo call, in call order.
        assertEquals(Arrays.asList("1,http://127.0.0.1/album,true", "5,1,a.jpg,2,b.jpg", "3,2,2,5,1", "7,2,true,1.0",
                "4,http://127.0.0.1/album,false"), media.received("photo"));
        // These callbacks are checked only for presence, because their order relative to the
        // events is not fixed here.
        assertTrue(heard.containsAll(Arrays.asList("ids [1, 2]", "index 2 0")));
    }

    @Test
    public void aLargePhotoIsRecodedToTheScreenBoxAndArrivesWhole() throws Exception {
        // The photo-send service is bound by its own action and used through its own AIDL
        // interface.
        IPhotoSendService service = IPhotoSendService.Stub.asInterface(bind("com.evlerio.airkan.photosend.aidl.IPhotoSendService"));
        service.registerCallback(new SendCallback());
        File photo = new File(app.getFilesDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2400x1800 (4:3) JPEG at quality 90, larger than the screen box passed below.
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The TV wrote its photo port into the "app_config" settings, and 1920x1080 is the screen
        // box the photo must fit.
        service.startPhotoSend("127.0.0.1", Integer.parseInt(app.getSharedPreferences("app_config", 0)
                .getString("tv_photo_port", null)), 1920, 1080);
        waitFor(() -> heard.contains("connected true"));
        // The send uses handle 5, and onSendResult echoes it, which is why the wait looks for
        // "sent true 5".
        service.setPhotoParams(photo.getPath(), 5, 1, true, false, false);
        waitFor(() -> heard.contains("sent true 5"));

        byte[] image = media.images.get(0);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size and MIME type, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        // The photo is fitted into 1920x1080 with its shape kept: the height is the tighter limit,
        // 1080/1800 = 0.6, so the width becomes 2400 × 0.6 = 1440.
        assertEquals(1440, bounds.outWidth);
        assertEquals(1080, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
        // Stopping the sender should bring onConnectionStatus(false), and that call is what the
        // wait looks for.
        service.stopSender();
        waitFor(() -> heard.contains("connected false"));
    }

    /**
     * Only the result, connection and error callbacks are recorded; the data and block callbacks
     * are left empty.
     */
    private class SendCallback extends IPhotoSendServiceCallback.Stub {
        @Override
        public void onPhotoData(byte[] data, int handle, String name) {
        }

        @Override
        public void onBlockStart(String name, int blocks, int handle, int length) {
        }

        @Override
        public void onBlockData(byte[] data, int index, int length) {
        }

        @Override
        public void onSendResult(boolean result, int handle) {
            heard.add("sent " + result + " " + handle);
        }

        @Override
        public void onConnectionStatus(boolean connected) {
            heard.add("connected " + connected);
        }

        @Override
        public void onError(int error) {
            heard.add("error " + error);
        }
    }

    /**
     * Records events, index changes, ids and the finish in heard; the path, offer, query and reset
     * callbacks are ignored.
     */
    private class PhotoCallback extends IPhotoServiceCallback.Stub {
        @Override
        public void onEventReceived(int type, byte arg1, int arg2, String msg) {
            heard.add("event " + type + " " + msg);
        }

        @Override
        public void onIndexChanged(int total, int position) {
            heard.add("index " + total + " " + position);
        }

        @Override
        public void onPathReceived(String path) {
        }

        @Override
        public void onOfferReceived(int index, ParcelOfferData offerData) {
        }

        @Override
        public void onQueryResult(int total, ParcelPhotoQueryData data, ParcelSliderType[] types) {
        }

        @Override
        public void onIdsReceived(int[] ids) {
            heard.add("ids " + Arrays.toString(ids));
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onFinished() {
            heard.add("finished");
        }
    }
}

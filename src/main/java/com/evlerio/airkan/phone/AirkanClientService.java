/*
 * Lets client apps, through a bound service, send player and photo commands to a discovered
 * receiver, and reports receivers found by mDNS discovery. Most binder methods compare the
 * caller's cookie with the PlaySession handle and require connection state 2, then build command
 * bytes and queue them on one shared ClientThread. In parallel, onCreate binds a listen service
 * that reports "_airkan._tcp.local." services; announcements land in the static device registry,
 * and additions are passed on the main thread to the one registered device callback. onCreate has
 * to run first: it resets the static state, starts the client thread and binds discovery.
 * onDestroy stops the thread and unbinds.
 */
package com.evlerio.airkan.phone;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.command.CommandArgs;
import com.evlerio.airkan.protocol.PhotoCommandBuilder;
import com.evlerio.airkan.protocol.PhotoParams;
import com.evlerio.airkan.protocol.PlayerCommandBuilder;
import com.evlerio.airkan.common.ClientState;
import com.evlerio.airkan.common.DeviceRecord;
import com.evlerio.airkan.common.DeviceRegistry;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoInfo;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.log.Logger;
import com.evlerio.mdnssd.listener.ListenService;
import com.evlerio.mdnssd.listener.aidl.IListenService;
import com.evlerio.mdnssd.listener.aidl.IServiceDNSCallback;

import java.util.ArrayList;
import java.util.List;

public class AirkanClientService extends Service {
    private static final String logTag = "AirkanCliService";
    /**
     * The only service type resetState puts into serviceTypes, so after onCreate it is the single
     * type the listen service is asked to report.
     */
    private static final String serviceType = "_airkan._tcp.local.";

    /**
     * Shared by every instance and every thread here. onDeviceFound and onDeviceRemoved change it
     * under the service instance's monitor, and notifyDeviceAdded reads it under callbackLock.
     */
    public static DeviceRegistry registry = new DeviceRegistry();
    private  NotificationManager notificationManager = null;


    /**
     * Proxy to the discovery service. It is set in listenConnection.onServiceConnected and cleared
     * on disconnect and by resetState. onDestroy tests it for null because the connection may
     * never have come up or may have dropped.
     */
    private static IListenService listenService = null;

    /**
     * Passed as is to registerAirkanCallback. Being static, it would keep entries from an earlier
     * instance in the same process, which is why resetState clears it before adding serviceType.
     */
    private static List<String> serviceTypes = new ArrayList<String>();

    /**
     * Holds bindService's result from onCreate. onDestroy unregisters and unbinds only when it is
     * true, because Android throws IllegalArgumentException from unbindService for a connection
     * that was never bound.
     */
    private static boolean started = false;

    /**
     * Zero-length array used only as a monitor. It guards deviceCallback, and notifyDeviceAdded
     * holds it while it reads the registry.
     */
    private static byte[] callbackLock = new byte[0];
    /**
     * The single device listener. Registering replaces any earlier one rather than adding to a
     * list, and unregistering drops whichever one is set. It is read and written only while
     * callbackLock is held.
     */
    private static IDeviceServiceCallback deviceCallback = null;
    /**
     * Set true only after registerAirkanCallback succeeds on a new connection, and false again
     * when the connection drops or resetState runs.
     */
    private static boolean initialized = false;

    /**
     * Binder methods run on binder pool threads, so several can run at once and alongside
     * ClientThread. Most command methods share one gate. The cookie passes when PlaySession has no
     * positive handle or the handle equals the cookie, and then the connection state must be 2.
     * For example, handle 0 with cookie 7 passes, handle 5 with cookie 5 passes, and handle 5 with
     * cookie 7 is logged and dropped. Command methods return 0 whether the command was queued,
     * rejected or failed to build.
     */
    public class AirkanClientServiceImpl extends IAirkanClientService.Stub {
        @Override
        public void dispose() throws RemoteException {
            ClientThread.dispose();
        }

        @Override
        public void registerDeviceCallback(IDeviceServiceCallback callback)
                throws RemoteException {
            // Taking callbackLock makes a registration wait until any notifyDeviceAdded in
            // progress is finished with the old callback, so a notification never switches
            // listeners halfway.
            synchronized(callbackLock) {
                deviceCallback = callback;
            }
        }

        @Override
        public void unregisterDeviceCallback() throws RemoteException {
            // Uses the same lock as registration, so once this returns no later notifyDeviceAdded
            // calls the old callback.
            synchronized(callbackLock) {
                deviceCallback = null;
            }
        }

        @Override
        public int connectDefault(String str0, String str1) throws RemoteException {
            // The two strings are not passed on. The result of ClientThread.connectDefault is not
            // read, and 0 is returned in every case.
            Logger.i("AirkanCliService", "connect enter");
            ClientThread.connectDefault();
            Logger.i("AirkanCliService", "called connect");
            return 0;
        }

        @Override
        public int connect(String name, String ip) throws RemoteException {
            Logger.i(logTag, "connect enter");
            // clientThread is assigned in onCreate, which Android runs before onBind hands out
            // this stub. The thread's result code is returned unchanged.
            int ret = clientThread.connect(name, ip);
            Logger.i(logTag, "called connect");
            return ret;
        }

        @Override
        public int connectWithType(String name, String ip, int deviceType) throws RemoteException {
            Logger.i(logTag, "connect enter");
            // Works like connect, with the device type passed through to the thread.
            int ret = clientThread.connectWithType(name, ip, deviceType);
            Logger.i(logTag, "called connect");
            return ret;
        }

        @Override
        public void disconnect(int cookie) throws RemoteException {
            Logger.i(logTag, "disConnect enter");
            // The stop flag is set before disconnectWork starts, so it is already raised while the
            // disconnect work runs. The cookie is not consulted.
            clientThread.stopRequested.set(true);
            clientThread.disconnectWork();
            Logger.i(logTag, "called disConnect");
        }

        @Override
        public int release(int cookie) throws RemoteException {
            Logger.i(logTag, "release enter");
            // The thread is notified first; notifyClientThread only logs when no thread exists.
            // Then the thread's own disconnect runs with the cookie, and 0 is returned whatever
            // its outcome.
            notifyClientThread();
            clientThread.disconnect(cookie);
            Logger.i(logTag, "called release");
            return 0;
        }

        @Override
        public int play(int cookie, String url) {
            Logger.i(logTag, "play enter");
            // The Wi-Fi lock is taken before the cookie and state checks, so it is held even when
            // the request is then rejected. acquireWifiLock acquires only when the lock is not
            // already held.
            AirkanClientService.acquireWifiLock();
            // Reads the static field once, so every step below uses the same thread object.
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to play:" + url);
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                // state 2 is the working (authenticated) state
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                // Video playback by URL records media type 0, while the photo commands record 1.
                PlaySession.setMediaType(0);
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                // Builder methods return 0 on success; any other value means no bytes are queued.
                if (builder.makePlay(new CommandArgs(url), false) == 0) {
                    Logger.i("AirkanCliThd", "make play success");
                    // The leading byte selects the channel: every player command in this class is
                    // queued with 3 and every photo command with 9.
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add play to queue success");
                    // Only play and photoRequest wake the thread after queuing; the other commands
                    // here are only queued.
                    thread.wakeUp();
                } else {
                    Logger.i("AirkanCliThd", "make play failed");
                }
            }
            Logger.i(logTag, "called play");
            return 0;
        }

        @Override
        public int seek(int cookie, int position) throws RemoteException {
            Logger.i(logTag, "seek enter, pos:" + position);
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to seek to: " + position);
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                // The position is passed through as given, with no range check here.
                if (builder.makeSeek(new CommandArgs(position)) == 0) {
                    Logger.i("AirkanCliThd", "make seek success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add seek to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make seek failed");
                }
            }
            Logger.i(logTag, "called seek");
            return 0;
        }

        @Override
        public int photoRequest(int cookie, String url) throws RemoteException {
            Logger.i(logTag, "photoRequest enter");
            // As in play, the Wi-Fi lock is taken up front, before the checks.
            AirkanClientService.acquireWifiLock();
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                // The request is built from the URL with true; photoClose later builds its close
                // command from thread.photoUrl with false.
                if (builder.makeRequest(new PhotoParams(url, true)) == 0) {
                    Logger.i("AirkanCliThd", "make photo request success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.debug();
                    // The thread is woken after queuing, as in play.
                    thread.wakeUp();
                } else {
                    Logger.i("AirkanCliThd", "make photo request failed");
                }
            }
            Logger.i(logTag, "called photoRequest");
            return 0;
        }

        @Override
        public int photoClean(int cookie, boolean setAll, int filterLevel) throws RemoteException {
            Logger.i(logTag, "photoClean enter");
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                // setAll and filterLevel go into PhotoParams without any check.
                if (builder.makeClean(new PhotoParams(setAll, filterLevel)) == 0) {
                    Logger.i("AirkanCliThd", "make photo clean success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add photo clean to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make photo clean failed");
                }
            }
            Logger.i(logTag, "called photoClean");
            return 0;
        }

        @Override
        public int photoShow(int cookie,
                     boolean redraw,
                     int compleCnt,
                     int duration,
                     boolean blockNow) throws RemoteException {
            Logger.i(logTag, "photoShow enter");
            ClientThread thread = clientThread;
            // Both values are narrowed to 16 bits before the checks, and anything above 32767
            // wraps. A duration of 40000, for example, is sent as -25536.
            short shortCompleCnt = (short) compleCnt;
            short shortDuration = (short) duration;
            Logger.i("AirkanCliThd", "photoShow enter2");
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                // The two flags map in opposite directions: redraw true gives 2 and false gives 1,
                // but blockNow true gives 1 and false gives 2. So redraw=true with blockNow=true
                // sends redrawFlag 2 and blockFlag 1.
                int redrawFlag = redraw ? 2 : 1;
                int blockFlag = blockNow ? 1 : 2;
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                if (builder.makeShow(new PhotoParams((short) redrawFlag,
                        shortCompleCnt,
                        shortDuration,
                        (short) blockFlag)) == 0) {
                    Logger.i("AirkanCliThd", "make photo show success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add photo show to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make photo show failed");
                }
            }
            Logger.i(logTag, "called photoShow");
            return 0;
        }

        @Override
        public int photoClose(int cookie) throws RemoteException {
            Logger.i(logTag, "photoClose enter");
            // The client thread is notified before the cookie and state checks, so it is nudged
            // even when the close is then rejected.
            notifyClientThread();
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                // PlaySession is cleared before the close command is built, so it is cleared even
                // when makeClose fails.
                PlaySession.clear();
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                // The URL comes from the photoUrl stored on the thread, not from the caller.
                if (builder.makeClose(new PhotoParams(thread.photoUrl, false)) == 0) {
                    Logger.i("AirkanCliThd", "make photo close success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add photo close to queue success");
                    // The thread's close handling runs only after the close bytes have been
                    // queued.
                    thread.onPhotoClosed();
                } else {
                    Logger.i("AirkanCliThd", "make photo close failed");
                }
            }
            Logger.i(logTag, "called photoClose");
            return 0;
        }

        @Override
        public int photoPush(int cookie, ParcelPhotoInfo[] photoInfo) throws RemoteException {
            Logger.i(logTag, "photoPush enter");
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                // Unlike the other photo commands, push does not set the media type, so it keeps
                // whatever the last command set.
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                if (builder.makePush(new PhotoParams(photoInfo)) == 0) {
                    Logger.i("AirkanCliThd", "make photo push success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add photo push to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make photo push failed");
                }
            }
            Logger.i(logTag, "called photoPush");
            return 0;
        }

        @Override
        public int photoViewSync(int cookie, int param1, int[] param2, float param3)
                throws RemoteException {
            Logger.i(logTag, "photoViewSync enter");
            // No cookie or state check happens here; the thread's syncPhotoView receives all four
            // arguments as given.
            clientThread.syncPhotoView(cookie, param1, param2, param3);
            Logger.i(logTag, "called photoViewSync");
            return 0;
        }

        @Override
        public int photoQuery(int cookie, ParcelPhotoQueryData photoQueryData) throws RemoteException {
            Logger.i(logTag, "photoQuery enter");
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                Logger.i("AirkanCliThd",
                        "to query: show [" + (int) photoQueryData.show
                                + "] check availability [" + (int) photoQueryData.checkAvailability + "]");
                // A new empty list is handed to PhotoParams together with the query data, so each
                // query starts from an empty list.
                ArrayList list = new ArrayList<>();
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                // sessionId is read from the static ClientState that resetState creates in
                // onCreate.
                int sessionId = AirkanClientService.getState().sessionId;
                if (builder.makeQuery(new PhotoParams(photoQueryData, list, sessionId)) == 0) {
                    Logger.i("AirkanCliThd", "make query success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add query to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make query failed");
                }
            }
            Logger.i(logTag, "called photoQuery");
            return 0;
        }

        @Override
        public int photoRotate(int cookie,
                     int photoId,
                     boolean clockwise,
                     float originRate) throws RemoteException {
            Logger.i(logTag, "photoRotate enter");
            ClientThread thread = clientThread;
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                if (builder.makeRotate(new PhotoParams(photoId, clockwise, originRate)) == 0) {
                    Logger.i("AirkanCliThd", "make photo rotate success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add photo rotate to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make photo rotate failed!");
                }
            }
            Logger.i(logTag, "called photoRotate");
            return 0;
        }

        @Override
        public int photoShowNew(String url) throws RemoteException {
            Logger.i(logTag, "photoShowNew enter");
            ClientThread thread = clientThread;
            // photoShowNew takes no cookie, so only the connection state gates it; buildHandleMap
            // below works the same way.
            if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                // getBytes uses the platform default charset, which on Android is UTF-8.
                if (builder.makeShowNew(new PhotoParams(url.getBytes())) == 0) {
                    Logger.i("AirkanCliThd", "make showPhotoNew success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add showPhotoNew to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make showPhotoNew failed");
                }
            }
            Logger.i(logTag, "called photoShowNew");
            return 0;
        }

        @Override
        public int buildHandleMap(String url) throws RemoteException {
            Logger.i(logTag, "buildHandleMap enter");
            ClientThread thread = clientThread;
            if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlaySession.setMediaType(1);
                PhotoCommandBuilder builder = new PhotoCommandBuilder();
                if (builder.makeBuildHandleMap(new PhotoParams(url.getBytes())) == 0) {
                    Logger.i("AirkanCliThd", "make build handle map success");
                    thread.enqueue((byte) 9, builder.toBytes());
                    Logger.i("AirkanCliThd", "add build handle map to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make build handle map failed");
                }
            }
            Logger.i(logTag, "called buildHandleMap");
            return 0;
        }

        @Override
        public int playVideo(int cookie,
                     ParcelVideoBasicInfo parcelVideoBasicInfo,
                     List<ParcelVideoURL> listParcelVideoURL,
                     ParcelEvlerioVideoInfo parcelEvlerioVideoInfo) throws RemoteException {
            Logger.i(logTag, "play enter");
            AirkanClientService.acquireWifiLock();
            // Any cookie or state checks are left to the thread's playVideo. The final false is
            // the only difference from playVideoNew.
            clientThread.playVideo(cookie,
                    parcelVideoBasicInfo,
                    listParcelVideoURL,
                    parcelEvlerioVideoInfo,
                    false);
            Logger.i(logTag, "called play");
            return 0;
        }

        @Override
        public int playVideoNew(int cookie,
                     ParcelVideoBasicInfo parcelVideoBasicInfo,
                     List<ParcelVideoURL> listParcelVideoURL,
                     ParcelEvlerioVideoInfo parcelEvlerioVideoInfo) throws RemoteException {
            Logger.i(logTag, "play enter");
            AirkanClientService.acquireWifiLock();
            // The same call as playVideo, with the last flag true.
            clientThread.playVideo(cookie,
                    parcelVideoBasicInfo,
                    listParcelVideoURL,
                    parcelEvlerioVideoInfo,
                    true);
            Logger.i(logTag, "called play");
            return 0;
        }

        @Override
        public int setResolution(int cookie, byte bitrateIdx) throws RemoteException {
            Logger.i(logTag, "setResolution enter, resolution:" + bitrateIdx);
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "set resolution to: " + bitrateIdx);
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                CommandArgs args = new CommandArgs();
                // The byte index is stored on the args and sent as is; it is not interpreted here.
                args.setResolution(bitrateIdx);
                if (builder.makeResolution(args) == 0) {
                    Logger.i("AirkanCliThd", "make resolution success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add resolution to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make resolution failed");
                }
            }
            Logger.i(logTag, "called setResolution");
            return 0;
        }

        @Override
        public int setSource(int cookie, byte id) throws RemoteException {
            Logger.i(logTag, "setSource enter, preferSource:" + id);
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to set source to: " + id);
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                CommandArgs args = new CommandArgs();
                args.setSource(id);
                if (builder.makeSource(args) == 0) {
                    Logger.i("AirkanCliThd", "make source success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add source to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make source failed");
                }
            }
            Logger.i(logTag, "called setSource");
            return 0;
        }

        @Override
        public int setVolume(int cookie, byte id) throws RemoteException {
            Logger.i(logTag, "setVolume enter, volume:" + id);
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to set volume to: " + id);
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                CommandArgs args = new CommandArgs();
                args.setVolume(id);
                if (builder.makeVolume(args) == 0) {
                    Logger.i("AirkanCliThd", "make volume success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add volume to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make volume failed");
                }
            }
            Logger.i(logTag, "called setVolume");
            return 0;
        }

        @Override
        public int query(int cookie, ParcelQueryData parcelQueryData) throws RemoteException {
            Logger.i(logTag, "query enter"
                    + ", len[" + (int) parcelQueryData.length
                    + "] pos[" + parcelQueryData.position
                    + "] title[" + (int) parcelQueryData.title
                    + "] url[" + (int) parcelQueryData.url + "]");
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to query: len[" + (int) parcelQueryData.length
                    + "] pos[" + parcelQueryData.position
                    + "] url[" + (int) parcelQueryData.url
                    + "] title[" + (int) parcelQueryData.title + "]");
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                // A successful build is not logged here, unlike in the other commands; the query
                // is queued on player channel 3.
                if (builder.makeQuery(new CommandArgs(parcelQueryData)) == 0) {
                    thread.enqueue((byte) 3, builder.toBytes());
                } else {
                    Logger.i("AirkanCliThd", "make query failed");
                }
            }
            Logger.i(logTag, "called query");
            return 0;
        }

        @Override
        public int stop(int cookie) throws RemoteException {
            Logger.i(logTag, "stop enter");
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to stop: ");
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                // stop, pause and resume carry no arguments, so only the gate decides whether they
                // are sent.
                if (builder.makeStop() == 0) {
                    Logger.i("AirkanCliThd", "make stop success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add stop to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make stop failed");
                }
            }
            Logger.i(logTag, "called stop");
            return 0;
        }

        @Override
        public int pause(int cookie) throws RemoteException {
            Logger.i(logTag, "pause enter");
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to pause: ");
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                if (builder.makePause() == 0) {
                    Logger.i("AirkanCliThd", "make pause success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add pause to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make pause failed");
                }
            }
            Logger.i(logTag, "called pause");
            return 0;
        }

        @Override
        public int resume(int cookie) throws RemoteException {
            Logger.i(logTag, "resume enter");
            ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to resume: ");
            int handle = PlaySession.getHandle();
            if (handle > 0 && handle != cookie) {
                Logger.i("AirkanCliThd", "handle does not match.");
            } else if (2 != thread.connection.state) {
                Logger.i("AirkanCliThd", "not in working state, auth first");
            } else {
                PlayerCommandBuilder builder = new PlayerCommandBuilder();
                if (builder.makeResume() == 0) {
                    Logger.i("AirkanCliThd", "make resume success");
                    thread.enqueue((byte) 3, builder.toBytes());
                    Logger.i("AirkanCliThd", "add resume to queue success");
                } else {
                    Logger.i("AirkanCliThd", "make resume failed");
                }
            }
            Logger.i(logTag, "called resume");
            return 0;
        }

        @Override
        public void registerPhotoCallback(IPhotoServiceCallback callback) throws RemoteException {
            // Photo and video callbacks are kept on the client thread, while the device callback
            // is kept in this class under callbackLock.
            clientThread.registerPhotoCallback(callback);
        }

        @Override
        public void registerVideoCallback(IVideoServiceCallback callback) throws RemoteException {
            clientThread.registerVideoCallback(callback);

        }

        @Override
        public void unregisterVideoCallback(IVideoServiceCallback videoServiceCallback) throws RemoteException {
            clientThread.unregisterVideoCallback(videoServiceCallback);
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onBind");
        // Every bind gets a new stub, but all stubs share the static clientThread and session
        // state.
        return new AirkanClientServiceImpl();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onUnbind");
        // Returning false tells Android not to call onRebind for later binds; new clients get
        // onBind again instead.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onRebind");
    }


    @Override
    public void onDestroy() {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > AirkanClientService.onDestroy");
        // The client thread is stopped first. The discovery callback is then unregistered while
        // the connection is still bound, and only after that is the service unbound.
        stopClientThread();
        if (started) {
            try {
                if (listenService != null) {
                    listenService.unregisterAirkanCallback();
                }
            } catch (RemoteException e) {
                // A failed unregister is only logged, so unbindService still runs.
                Logger.w(logTag, e.toString());
            }
            unbindService(listenConnection);
        }
        logServiceStop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private Handler mainHandler;

    public AirkanClientService() {
        // A Handler built with no arguments uses the current thread's looper, and Android
        // constructs services on the main thread, so everything posted to mainHandler runs there.
        mainHandler = new Handler();
    }

    /**
     * Runs on a binder thread from dnsCallback. It locks this service instance, the same monitor
     * onDeviceFound holds as a synchronized method, so a removal and an addition never change the
     * registry at the same time.
     */
    private void onDeviceRemoved(ParcelService parcelInfo) throws RemoteException {
        synchronized(this) {
            DeviceRecord deviceRecord = new DeviceRecord(parcelInfo);
            DeviceRecord foundDevice = null;
            if (!(deviceRecord.addresses == null ||
                    deviceRecord.getIp().equalsIgnoreCase("0.0.0.0"))) {
                foundDevice = registry.findSimilar(deviceRecord);
                if (foundDevice == null) {
                    // An unknown service is logged and ignored, and the registry is left
                    // untouched.
                    Logger.w(logTag, "can not find the service");
                    return;
                }
            } else {
                //no address set, need find according to name
                foundDevice = registry.findByName(parcelInfo.name, parcelInfo.type);
                if (foundDevice == null) {
                    Logger.w(logTag, "can not find the service by name");
                    return;
                }
            }

            final ParcelDeviceData parcelDeviceData = new ParcelDeviceData(
                    foundDevice.name,
                    foundDevice.type,
                    foundDevice.getIp(),
                    foundDevice.getExtra(),
                    foundDevice.mac);
            Logger.debug();
            // The stored record found above is removed, not the record built from the incoming
            // parcel.
            registry.remove(foundDevice);

            mainHandler.post(new Runnable() {
                public void run() {
                    notifyDeviceRemoved();
                }
            });
        }
    }

    private static void notifyDeviceRemoved() {
    }

    /**
     * Runs on the main thread through mainHandler. When a callback is registered, it looks up the
     * record with the same address rules as onDeviceRemoved and hands the match to the callback.
     * The registry is left as it is.
     */
    private static void notifyDeviceAdded(ParcelService parcelInfo) {
        synchronized(callbackLock) {
            if (deviceCallback != null) {
                try {
                    Logger.i(logTag, "device add, name:" + parcelInfo.name + " type:" + parcelInfo.type);
                    DeviceRecord deviceRecord = new DeviceRecord(parcelInfo);
                    DeviceRecord foundDevice = null;
                    // Unlike onDeviceRemoved, the address branch here uses registry.find, the same
                    // lookup onDeviceFound uses to spot a repeated announcement.
                    if (!(deviceRecord.addresses == null ||
                            deviceRecord.getIp().equalsIgnoreCase("0.0.0.0"))) {
                        foundDevice = registry.find(deviceRecord);
                        if (foundDevice == null) {
                            // By the time this posted task runs, the record may already have been
                            // removed, and that case is only logged.
                            Logger.i(logTag, "can not find the service");
                        } else {
                            // The callback is a remote binder called while callbackLock is held,
                            // so registering or unregistering blocks until this call returns.
                            deviceCallback.onDeviceConnected(new ParcelDeviceData(foundDevice.name, foundDevice.type,
                                    foundDevice.getIp(), foundDevice.getExtra(), foundDevice.mac));
                            Logger.i(logTag, "inform activity on device add&connected done");
                        }
                    } else {
                        //no address set, need find according to name
                        foundDevice = registry.findByName(parcelInfo.name, parcelInfo.type);
                        if (foundDevice == null) {
                            Logger.i(logTag, "can not find the service by name");
                        } else {
                            deviceCallback.onDeviceConnected(new ParcelDeviceData(foundDevice.name, foundDevice.type,
                                    foundDevice.getIp(), foundDevice.getExtra(), foundDevice.mac));
                            Logger.i(logTag, "inform activity on device add&connected done");
                        }
                    }
                }catch (Exception e) {
                    Logger.i(logTag, "inform activity on device add failed." + e.toString());
                    e.printStackTrace();
                }
            } else {
                Logger.w(logTag, "no callback for service from activity.");
            }
        }
    }

    /**
     * Runs on a binder thread. An exact match means a repeated announcement and changes nothing.
     * Otherwise any similar record is removed, the new one is added, and the addition is reported
     * on the main thread. For example, the first announcement of a device adds it, the same
     * announcement again is ignored, and one that findSimilar matches to a stored entry replaces
     * that entry.
     */
    private synchronized void onDeviceFound(final ParcelService parcelInfo) {
        DeviceRecord deviceRecord = new DeviceRecord(parcelInfo);
        if (registry.find(deviceRecord) != null) {
            Logger.i(logTag,
                    "already exist: name["
                            + deviceRecord.serviceName
                            + "] type["
                            + deviceRecord.type
                            + "] ip["
                            + deviceRecord.getIp()
                            + "] port["
                            + deviceRecord.servicePort
                            + "]");
        } else {
            Logger.debug();
            DeviceRecord foundDevice = registry.findSimilar(deviceRecord);
            if (foundDevice != null) {
                Logger.w(logTag,
                        "Similar:new: name["
                                + foundDevice.serviceName
                                + "] type["
                                + foundDevice.type
                                + "] ip["
                                + foundDevice.getIp()
                                + "] port["
                                + foundDevice.servicePort
                                + "]");
                final ParcelDeviceData parcelDeviceData = new ParcelDeviceData(
                        foundDevice.name,
                        foundDevice.type,
                        foundDevice.getIp(),
                        foundDevice.getExtra(),
                        foundDevice.mac);
                mainHandler.post(new Runnable() {
                    public void run() {
                        notifyDeviceRemoved();
                    }
                });
                // Removing the similar entry before the add keeps the registry from holding both
                // the old record and the new one.
                registry.remove(foundDevice);
            }
            registry.add(deviceRecord);

            // Posted after registry.add, so when notifyDeviceAdded runs its lookup can find the
            // record, unless it was removed in between. The original parcel is passed on, not the
            // record.
            mainHandler.post(new Runnable() {
                public void run() {
                    notifyDeviceAdded(parcelInfo);
                }
            });
        }
    }

    /**
     * Android calls these on the main thread. With BIND_AUTO_CREATE the system reconnects after
     * the listen service's process dies. onServiceConnected then runs again and registers
     * serviceTypes and dnsCallback anew.
     */
    private final ServiceConnection listenConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            listenService = IListenService.Stub.asInterface(binder);
            try {
                listenService.registerAirkanCallback(serviceTypes, dnsCallback);
                initialized = true;
            } catch (RemoteException e) {
                // On failure initialized stays false, and nothing here retries until a new
                // connection arrives.
                Logger.e(logTag, "register discovery callback failed: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The proxy is dropped so that onDestroy does not call into a dead service.
            listenService = null;
            initialized = false;
        }
    };

    /**
     * Discovery events arrive on binder threads, which is why onDeviceFound and onDeviceRemoved
     * lock the service instance. Only added and removed services affect the registry.
     */
    private final IServiceDNSCallback dnsCallback = new IServiceDNSCallback.Stub() {
        @Override
        public void onServiceAdded(ParcelService service) {
            onDeviceFound(service);
        }

        @Override
        public void onServiceRemoved(ParcelService service) throws RemoteException {
            // A RemoteException thrown by onDeviceRemoved is passed back across the binder to the
            // listen service.
            onDeviceRemoved(service);
        }

        @Override
        public void onServiceResolved(ParcelService service) {
        }

        @Override
        public void onWolDeviceAdded(ParcelService service) {
        }

        @Override
        public void onWolDeviceRemoved(ParcelService service) {
        }

        @Override
        public void onStatus(String status) {
        }
    };

    /**
     * Replaced with a new ClientState by resetState in each onCreate, and null before the first
     * one; photoQuery reads its sessionId.
     */
    private static ClientState clientState = null;
    public static ClientState getState() {
        return clientState;
    }
    private static void setState(ClientState state) {
        clientState = state;
    }
    /**
     * One thread per process, because the field is static. ensureClientThread creates a thread
     * only while the field is null, and only resetState sets it back to null.
     */
    private static ClientThread clientThread = null;

    /**
     * Returns after a warning when no thread exists, so callers need no null check of their own.
     */
    private static void notifyClientThread() {
        if (clientThread == null) {
            Logger.w(logTag, "client thread is not ready");
            return;
        }
        clientThread.notifyWork();
    }

    /**
     * Creates the lock once and stores it on the thread, so later calls reuse it. The lock is
     * reference counted, but acquire is called only when it is not held, so this method alone
     * raises the count to one at most. Three play calls in a row, for example, acquire it once.
     */
    private static void acquireWifiLock() {
        if (clientThread == null) {
            Logger.w(logTag, "client thread is not ready");
            return;
        }
        ClientThread thread = clientThread;
        if (thread.wifiLock == null) {
            // Without a context the Wi-Fi system service cannot be reached, so the method returns
            // without a lock.
            if (thread.context == null) {
                Logger.i("AirkanCliThd", "context is null");
                return;
            }
            // "wifi" is the value of Context.WIFI_SERVICE.
            WifiManager wifiManager = (WifiManager) thread.context.getSystemService("wifi");
            // WIFI_MODE_FULL_HIGH_PERF exists from API level 12, so older releases fall back to
            // WIFI_MODE_FULL.
            if (Build.VERSION.SDK_INT >= 12) {
                thread.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "phoneservicelock");
                Logger.i("AirkanCliThd", "wifi high perf lock");
            } else {
                thread.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "phoneservicelock");
                Logger.i("AirkanCliThd", "wifi full lock");
            }
            thread.wifiLock.setReferenceCounted(true);
        }
        Logger.i("AirkanCliThd", "To acquire wifi lock");
        if (!thread.wifiLock.isHeld()) {
            thread.wifiLock.acquire();
            Logger.i("AirkanCliThd", "acquire wifi lock success");
        } else {
            Logger.debug();
        }
    }

    /**
     * Marks the thread with status 1, then posts a task that quits the thread's own looper, so
     * messages already queued ahead of that task run first. Without a handler the thread is only
     * marked.
     */
    private static void stopClientThread() {
        if (clientThread != null) {
            final ClientThread thread = clientThread;
            Logger.i("AirkanCliThd", "to stop client thread.");
            thread.setStatus(1);
            if (thread.handler == null) {
                Logger.w("AirkanCliThd", "handler is null");
            } else {
                thread.handler.post(new Runnable() {
                    public void run() {
                        thread.handler.getLooper().quit();
                    }
                });
                thread.wakeUp();
            }
        }
        Logger.debug();
    }

    private static void logServiceStop() {
        Logger.i(logTag, "To stop service");
        Logger.i(logTag, "Stop service done");
    }

    private static void clearCallbacks() {
    }

    private static void releaseResources() {
    }

    /**
     * Static fields outlive a destroyed service in the same process, so onCreate calls this first.
     * Without it, ensureClientThread would see the old, stopped thread and skip creating a new
     * one, and started and initialized would carry over from the previous instance.
     */
    private static void resetState() {
        clientThread = null;
        listenService = null;
        started = false;

        deviceCallback = null;

        initialized = false;
        // The list is cleared and then refilled, so it holds exactly serviceType after every
        // reset.
        serviceTypes.clear();
        serviceTypes.add(serviceType);
        clientState = new ClientState();
    }

    /**
     * Locks the list returned by getDevices while iterating, then clears the registry after the
     * loop, outside that lock.
     */
    private void cleanServices() {
        Logger.i(logTag, "serviceClean");
        List<DeviceRecord> list = registry.getDevices();
        synchronized (list) {
            for (final DeviceRecord record : list) {
                final ParcelDeviceData parcelDeviceData = new ParcelDeviceData(
                        record.name,
                        record.type,
                        record.getIp(),
                        record.getExtra(),
                        record.mac);
                Logger.debug();
                mainHandler.post(new Runnable() {
                    public void run() {
                        notifyDeviceRemoved();
                    }
                });
            }
        }
        Logger.i(logTag, "to clean list");
        registry.clear();
    }

    private void ensureClientThread() {
        if (clientThread == null) {
            // The thread receives this service in its constructor and is started at once. A
            // non-null field, even one holding a thread that has ended, prevents a new thread from
            // being made.
            clientThread = new ClientThread(this);
            Logger.i(logTag, "thread is not alive. restart.");
            clientThread.start();
        }
    }

    @Override
    public void onCreate() {
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onCreate");
        // resetState runs first so that ensureClientThread finds clientThread null and starts a
        // new thread.
        resetState();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        ensureClientThread();
        // The static registry may still hold devices from an earlier instance; clearing it before
        // binding means discovery starts from an empty list.
        registry.clear();
        // Discovery: the TVs the listen service finds and loses reach onDeviceFound and
        // onDeviceRemoved.
        started = bindService(new Intent(this, ListenService.class), listenConnection, BIND_AUTO_CREATE);
        super.onCreate();
        Logger.i(logTag, " ==  ==  ==  ==  ==  == > onCreate done");
    }
}

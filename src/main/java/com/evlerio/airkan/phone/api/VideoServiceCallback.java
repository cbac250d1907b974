/*
 * Receives playback callbacks from the video service over binder and forwards them to a
 * VideoManager. Most methods log on the binder thread and post their work to a Handler tied to the
 * constructing thread, so the manager calls run there. onPlayResult, and onStatus's call to
 * setPrepared, reach the manager directly on the binder thread instead. Each path checks manager
 * for null and only logs an error when it is absent.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.log.Logger;

public class VideoServiceCallback extends IVideoServiceCallback.Stub {
    private static final String TAG = "VSC";
    /**
     * Bound to the Looper of the constructing thread; every posted runnable in this class runs
     * there.
     */
    private Handler handler = new Handler();
    /**
     * The sessionId and prepared flag recorded by the last status-0 report, which onStatus passes
     * to manager.setPrepared.
     */
    private int position = 0;
    private boolean prepared = false;
    VideoManager manager = null;

    private void setManager(VideoManager manager) {
        this.manager = manager;
    }

    @Override
    public final int onReverseRequest(ParcelReverseRequest reqCode) throws RemoteException {
        // This method only logs. Codes 0, 2 and 3 log a next request and codes 1, 4 and 5 a
        // previous one, adding the MusicManager line when manager is one. Any other code logs an
        // invalid-code message.
        switch (reqCode.code) {
            case 0:
                Logger.d(TAG, "enter reverseReq, NEXT");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestNextMediaItem");
                }
                break;
            case 1:
                Logger.d(TAG, "enter reverseReq, PREVIOUS");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestLastMediaItem");
                }
                break;
            case 2:
                Logger.d(TAG, "enter reverseReq, NEXT");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestNextMediaItem");
                }
                break;
            case 3:
                Logger.d(TAG, "enter reverseReq, NEXT");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestNextMediaItem");
                }
                break;
            case 4:
                Logger.d(TAG, "enter reverseReq, PREVIOUS");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestLastMediaItem");
                }
                break;
            case 5:
                Logger.d(TAG, "enter reverseReq, PREVIOUS");
                if (manager instanceof MusicManager) {
                    Logger.d("MusicManager", "requestLastMediaItem");
                }
                break;
            default:
                Logger.d(TAG, "Invalid music control code!");
                break;
        }
        // The stub writes this value into the reply for every code, recognised or not.
        return 1;
    }

    @Override
    public final void onSessionStart() throws RemoteException {
        Logger.trace();

        // The manager's onSessionStart runs on the handler thread, after this binder call has
        // already returned.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (manager == null) {
                    Exception e = new Exception("Video Manager is not available - ");
                    // The Exception is built only to take its first stack frame, which points at
                    // this spot, for the log message.
                    Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
                } else {
                    manager.onSessionStart();
                }
            }
        });

    }

    @Override
    public final void onPlayResult(int sessionId, byte reqCode, int status, String msg) throws RemoteException {
        Logger.d(TAG, "code:" + (int) reqCode + " result:" + status + " msg:" + msg);

        if (manager == null) {
            Exception e = new Exception("Video Manager is not available - ");
            Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
            return;
        }

        // Only request codes 1 and 16 reach the manager, and status 0 counts as success. For
        // example, code 16 with status 5 and msg "x" calls onError("RemoteError: playTo TV failed.
        // x"). Any other code stops after the log line.
        if (1 == reqCode
                || 16 == reqCode) {
            if (status == 0) {
                Logger.d(TAG, "to inform play success");
                manager.onPlaySuccess();
            } else {
                Logger.d(TAG, "RemoteError: playTo TV failed. " + msg);
                manager.onError("RemoteError: playTo TV failed. " + msg);

            }
        }

    }

    @Override
    public final void onStatus(int sessionId, int status)
            throws RemoteException {

        // Status 0 marks the session prepared, and -3 and -4 become error messages for the
        // manager. Any other status reaches only the trailing trace.
        if (status == 0) {
            // The incoming sessionId is stored as position. Together with prepared, it is passed
            // to setPrepared on the binder thread before onPrepared is posted, so setPrepared
            // always runs first.
            this.position = sessionId;
            this.prepared = true;
            if (manager == null) {
                Exception e = new Exception("Video Manager is not available - ");
                Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
                // Returning here also skips the trace at the end of the method.
                return;
            }
            manager.setPrepared(this.prepared, this.position);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Logger.trace();
                    if (manager == null) {
                        Exception e = new Exception("Video Manager is not available - ");
                        Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());

                    } else {
                        try {
                            manager.onPrepared();
                        } catch (AirkanException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else if (-3 == status) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    if (manager == null) {
                        Exception e = new Exception("Video Manager is not available - ");
                        Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
                    } else {
                        manager.onError("LocalError: Connection Error");
                    }
                }
            });
        } else if (-4 == status) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    if (manager == null) {
                        Exception e = new Exception("Video Manager is not available - ");
                        Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
                    } else {
                        manager.onError("LocalError: Can not connect to TV. Ret: ");
                    }
                }
            });
        }

        Logger.trace();
    }

    @Override
    public final void onQueryResult(int sessionId,
                                    final ParcelQueryData queryData) throws RemoteException {
        Logger.d(TAG, "queryResult");
        handler.post(new Runnable() {
            @Override
            public final void run() {

                if (manager == null) {
                    Exception e = new Exception("Video Manager is not available - ");
                    Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());

                } else {
                    // queryData is read on the handler thread, and each field is applied only when
                    // its flag equals 1.
                    if (1 == queryData.durationFlag) {
                        manager.setDuration(queryData.duration);
                        Logger.d(TAG, "duartion:" + queryData.duration);
                    }
                    if (1 == queryData.positionFlag) {
                        VideoManager videoManager = manager;
                        int newPosition = queryData.position;
                        Logger.trace();
                        updatePosition:
                        {
                            // Holds the lock on the manager's current state object while testing
                            // it. In the idle, data and initialized states the labelled block is
                            // left, so the reported position is dropped. For example, in
                            // STATE_IDLE with position 5000, playInfo.position is unchanged but
                            // "pos:5000" is still logged.
                            synchronized (videoManager.state) {
                                // position updates are ignored until playback is under way
                                if (VideoManager.PlaybackState.STATE_IDLE == videoManager.state
                                        || VideoManager.PlaybackState.STATE_DATA == videoManager.state
                                        || VideoManager.PlaybackState.STATE_INITIALIZED == videoManager.state) {
                                    Logger.trace();
                                    break updatePosition;
                                }
                            }
                            // While seeking is set, a reported position is also not written to
                            // playInfo.position.
                            if (!videoManager.seeking) {
                                videoManager.playInfo.position = newPosition;
                            }
                        }
                        Logger.d(TAG, "pos:" + queryData.position);
                    }
                    if (1 == queryData.playStateFlag) {
                        manager.setPlayState(queryData.playing, queryData.pausing);
                        Logger.d(TAG, " playing:" + queryData.playing
                                + " pausing:" + queryData.pausing);
                    }
                    if (1 == queryData.resolutionFlag) {
                        manager.setResolution(queryData.resolution);
                        Logger.d(TAG, " resolution:" + queryData.resolution);
                    }

                    if (1 == queryData.volumeFlag) {
                        manager.setVolume(queryData.volume);
                        Logger.d(TAG, " volume:" + queryData.volume);
                    }

                    // mediaId, ci and source are only logged; none of them is passed to the
                    // manager.
                    if (1 == queryData.mediaIdFlag) {
                        Logger.d(TAG, " mediaid:" + queryData.mediaId);
                    }

                    if (1 == queryData.ciFlag) {
                        Logger.d(TAG, " ci:" + queryData.ci);
                    }

                    if (1 == queryData.sourceFlag) {
                        Logger.d(TAG, " source:" + queryData.source);
                    }
                }
            }

        });

    }

    @Override
    public final void onRemoteError(final String msg)
            throws RemoteException {
        // Logged at once on the binder thread, and the manager receives the same prefixed text
        // later on the handler thread.
        Logger.e(TAG, "RemoteError: " + msg);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (manager == null) {
                    Exception e = new Exception("Video Manager is not available - ");
                    Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());

                } else {
                    manager.onError("RemoteError: " + msg);
                }
            }
        });
    }

    @Override
    public final void onPlaybackFinished() throws RemoteException {
        Logger.trace();

        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (manager == null) {
                    Exception e = new Exception("Video Manager is not available - ");
                    Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());

                } else {
                    manager.onPlaybackFinished();
                }
            }
        });

    }

    @Override
    public final void onStopRequest() throws RemoteException {
        Logger.trace();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (manager == null) {
                    Exception e = new Exception("Video Manager is not available - ");
                    Logger.e(TAG, e.getMessage() + e.getStackTrace()[0].toString());
                } else {
                    try {
                        // An AirkanException from the manager is printed and not rethrown.
                        manager.onStopRequest();
                    } catch (AirkanException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public boolean onTransact(int arg0, Parcel arg1, Parcel arg2, int arg3) {
        try {
            boolean ret = false;
            try {
                ret = super.onTransact(arg0, arg1, arg2, arg3);
            } catch (RemoteException e) {
                e.printStackTrace();
                ret = false;
            }
            return ret;
        } catch (RuntimeException e) {
            Logger.e(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }

    }

}

/*
 * Bridges to the native miir library, which turns an IR string into infrared output or into an
 * array of codes. A static initializer loads the library when the class is first initialized. It
 * tries by name first, then by absolute path under the app's data directory, and reports each
 * failure to EventTracker. transmit and getIRCodes pass through a lazily created single Miir
 * instance to the native methods. A null irString or a thrown error becomes a fallback value, so
 * callers never see the link error when loading failed.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

/**
 * 红外的相关处理
 */
public class Miir {
    /**
     * Created on the first getInstance call; the native methods are instance methods, so the
     * static wrappers need this object to reach them.
     */
    static private Miir instance = null;
    private static final String TAG = "Miir";

    /**
     * 根据irString变成红外码流发出
     */
    public static int transmit(Context context, int did, String accessKey, String irString) {
        if (irString != null) {
            LogUtil.log(TAG, "encode: " + irString);
            try {
                // Any value the native side returns is passed straight back, including 1, so
                // callers cannot tell a native result of 1 from the fallback below.
                int returnVal = getInstance().transmitIR(context, did, accessKey, irString);
                return returnVal;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reached when irString is null or the native call threw an Exception or
        // UnsatisfiedLinkError; every such case gives the same value 1.
        return 1;
    }

    static public Miir getInstance() {
        if (instance == null) {
            instance = new Miir();
        }
        return instance;
    }

    public static int[] getIRCodes(Context context, int did, String accessKey, String irString) {
        if (irString != null) {
            LogUtil.log(TAG, "encode: " + irString);
            try {
                int[] returnValues = getInstance().getIRCode(context, did, accessKey, irString);
                return returnValues;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Failures give an empty array rather than null, so callers can loop over the result
        // without a null check.
        return new int[0];
    }

    // Load the native library, falling back to the app's lib directory
    static {
        // succ stays false if loadLibrary throws either kind of throwable, and that sends loading
        // to the absolute-path attempt below.
        boolean succ = false;
        try {
            System.loadLibrary("miir");
            LogUtil.log(TAG, "load succ 1");
            succ = true;
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library! 1");
            LogUtil.log(TAG, "load fail 1");
            e.printStackTrace();
            EventTracker.trackLoadLibraryFailure();
            EventTracker.reportError(e.getLocalizedMessage(), "loadlibrary");
            succ = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!succ) {
            // This attempt needs XMRCApplication.getInstance() to be available at the moment this
            // class first initializes, and expects the library file under dataDir/lib.
            String path = XMRCApplication.getInstance().getApplicationInfo().dataDir + "/lib/libmiir.so";
            try {
                LogUtil.log(TAG, "path = " + path);
                System.load(path);
                LogUtil.log(TAG, "load succ 2");
            } catch (UnsatisfiedLinkError e) {
                System.err.println("WARNING: Could not load library!2");
                LogUtil.log(TAG, "load fail 2");
                EventTracker.trackLoadLibraryFailure();
                EventTracker.reportError(e.getLocalizedMessage(), path);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Resolved from libmiir; if both loads failed, calling these throws UnsatisfiedLinkError,
     * which transmit and getIRCodes catch.
     */
    public native int transmitIR(Context context, int did, String accessKey, String irString);

    public native int[] getIRCode(Context context, int did, String accessKey, String irString);

    public native String getIRContent(Context context, byte[] array);

}

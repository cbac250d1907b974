package com.xiaomi.mitv.phone.remotecontroller.ir;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceModel;

/**
 * Stand-in for the code server's conversion of an outdated code record: the local code library
 * holds no newer codes, so each conversion ends (on the main thread) without a converted device.
 */
public class ConvertManager {
    public interface OnIRCodeConvertListener {
        void onFinished(boolean success, DeviceModel device);
    }

    public static void convert(int vendorId, int typeId, int brandId, String modelId, String codeId,
            OnIRCodeConvertListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(false, null));
    }
}

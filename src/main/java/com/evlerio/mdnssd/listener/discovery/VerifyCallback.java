/*
 * Implemented by the user of DeviceVerifier, which calls one of these from the connection's
 * reading thread.
 */
package com.evlerio.mdnssd.listener.discovery;

import com.evlerio.airkan.common.aidl.ParcelService;

/**
 * The result of verifying a TV: its service, or failure.
 */
public interface VerifyCallback {
    void onFailed();

    void onVerified(Device device, ParcelService service);
}

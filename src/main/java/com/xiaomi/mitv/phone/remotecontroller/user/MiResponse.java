/*
 * Wraps an IMiResponse binder so it can travel in an intent. writeToParcel writes the binder,
 * CREATOR rebuilds an interface from it, and onResult forwards a bundle to it. onResult does
 * nothing with a null response and prints a RemoteException instead of throwing it.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

/**
 * Carries an IMiResponse in an intent to the sign-in screen, which reports its result through it.
 */
public class MiResponse implements Parcelable {
    private final IMiResponse response;

    public MiResponse(IMiResponse response) {
        this.response = response;
    }

    public void onResult(Bundle result) {
        try {
            if (response != null) {
                response.onResponse(result);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder is written, so the receiving process gets a proxy to the same remote
        // object rather than a copy.
        dest.writeStrongBinder(response.asBinder());
    }

    public static final Creator<MiResponse> CREATOR = new Creator<MiResponse>() {
        @Override
        public MiResponse createFromParcel(Parcel source) {
            return new MiResponse(IMiResponse.Stub.asInterface(source.readStrongBinder()));
        }

        @Override
        public MiResponse[] newArray(int size) {
            return new MiResponse[size];
        }
    };
}

/*
 * Passes the TV player's request code to the phone as a Parcelable, as one int written and read
 * back from the same slot.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request from the TV's player to the phone: 0, 2, 3 next item; 1, 4, 5 previous item.
 */
public class ParcelReverseRequest implements Parcelable {
    public int code;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelReverseRequest> CREATOR = new Creator<ParcelReverseRequest>() {
        @Override
        public ParcelReverseRequest createFromParcel(Parcel in) {
            ParcelReverseRequest v = new ParcelReverseRequest();
            // Any int is accepted, so codes outside 0 to 5 reach the reader unchanged.
            v.code = in.readInt();
            return v;
        }

        @Override
        public ParcelReverseRequest[] newArray(int size) {
            return new ParcelReverseRequest[size];
        }
    };
}

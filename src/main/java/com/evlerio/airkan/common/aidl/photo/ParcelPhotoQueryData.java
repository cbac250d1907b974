/*
 * Passes two single-byte values between processes as a Parcelable, each written with writeByte.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo query: whether the TV shows photos now, and whether it can take them.
 */
public class ParcelPhotoQueryData implements Parcelable {
    public byte show;
    public byte checkAvailability;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(show);
        out.writeByte(checkAvailability);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelPhotoQueryData> CREATOR = new Creator<ParcelPhotoQueryData>() {
        @Override
        public ParcelPhotoQueryData createFromParcel(Parcel in) {
            // Reads show and then checkAvailability, matching the write order; a new field must be
            // added at the same position on both sides.
            ParcelPhotoQueryData v = new ParcelPhotoQueryData();
            v.show = in.readByte();
            v.checkAvailability = in.readByte();
            return v;
        }

        @Override
        public ParcelPhotoQueryData[] newArray(int size) {
            return new ParcelPhotoQueryData[size];
        }
    };
}

/*
 * Sends a photo's address and id between processes as a Parcelable, written as a string and then
 * an int.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo pushed to the TV's slide show: its address and its id there.
 */
public class ParcelPhotoInfo implements Parcelable {
    public String url;
    public int id;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelPhotoInfo> CREATOR = new Creator<ParcelPhotoInfo>() {
        @Override
        public ParcelPhotoInfo createFromParcel(Parcel in) {
            // Reads url and then id, the order writeToParcel uses; swapping either side would
            // misread both fields.
            ParcelPhotoInfo v = new ParcelPhotoInfo();
            v.url = in.readString();
            v.id = in.readInt();
            return v;
        }

        @Override
        public ParcelPhotoInfo[] newArray(int size) {
            return new ParcelPhotoInfo[size];
        }
    };
}

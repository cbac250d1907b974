/*
 * Passes one video address with its resolution between processes as a Parcelable, written as a
 * string and then an int.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One address of a video, at one resolution.
 */
public class ParcelVideoURL implements Parcelable {
    public String url;
    public int resolution;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeInt(resolution);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelVideoURL> CREATOR = new Creator<ParcelVideoURL>() {
        @Override
        public ParcelVideoURL createFromParcel(Parcel in) {
            // Reads url and then resolution, the order writeToParcel wrote them.
            ParcelVideoURL v = new ParcelVideoURL();
            v.url = in.readString();
            v.resolution = in.readInt();
            return v;
        }

        @Override
        public ParcelVideoURL[] newArray(int size) {
            return new ParcelVideoURL[size];
        }
    };
}

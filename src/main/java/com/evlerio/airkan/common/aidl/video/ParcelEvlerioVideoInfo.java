/*
 * Passes a single catalogue id between processes as a Parcelable, written and read as one string.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The catalogue entry of a video a TV is asked to play.
 */
public class ParcelEvlerioVideoInfo implements Parcelable {
    public String mediaId;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mediaId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelEvlerioVideoInfo> CREATOR = new Creator<ParcelEvlerioVideoInfo>() {
        @Override
        public ParcelEvlerioVideoInfo createFromParcel(Parcel in) {
            // Builds a default instance and fills mediaId from the one string slot; a null id
            // travels as null.
            ParcelEvlerioVideoInfo v = new ParcelEvlerioVideoInfo();
            v.mediaId = in.readString();
            return v;
        }

        @Override
        public ParcelEvlerioVideoInfo[] newArray(int size) {
            return new ParcelEvlerioVideoInfo[size];
        }
    };
}

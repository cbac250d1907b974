/*
 * Passes a video's title and address between processes as a Parcelable, written as two strings.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The video a TV is asked to play: its title and address.
 */
public class ParcelVideoBasicInfo implements Parcelable {
    public String title;
    public String url;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelVideoBasicInfo> CREATOR = new Creator<ParcelVideoBasicInfo>() {
        @Override
        public ParcelVideoBasicInfo createFromParcel(Parcel in) {
            // Reads title and then url, the order writeToParcel uses; reversing either side would
            // swap the two strings.
            ParcelVideoBasicInfo v = new ParcelVideoBasicInfo();
            v.title = in.readString();
            v.url = in.readString();
            return v;
        }

        @Override
        public ParcelVideoBasicInfo[] newArray(int size) {
            return new ParcelVideoBasicInfo[size];
        }
    };
}

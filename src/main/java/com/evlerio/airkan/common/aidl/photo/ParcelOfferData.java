/*
 * Carries one string between processes as a Parcelable. The CREATOR builds a default instance and
 * reads the string back from the single slot that writeToParcel filled.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An offer the TV delivers for a photo: its text.
 */
public class ParcelOfferData implements Parcelable {
    public String data;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelOfferData> CREATOR = new Creator<ParcelOfferData>() {
        @Override
        public ParcelOfferData createFromParcel(Parcel in) {
            ParcelOfferData v = new ParcelOfferData();
            v.data = in.readString();
            return v;
        }

        @Override
        public ParcelOfferData[] newArray(int size) {
            return new ParcelOfferData[size];
        }
    };
}

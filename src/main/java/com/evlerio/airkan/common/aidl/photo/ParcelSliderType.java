/*
 * Passes a slide-show kind between processes as a Parcelable, its id written as an int and then
 * its name as a string.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A slide-show kind the TV offers: its id and name.
 */
public class ParcelSliderType implements Parcelable {
    public int type;
    public String name;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelSliderType> CREATOR = new Creator<ParcelSliderType>() {
        @Override
        public ParcelSliderType createFromParcel(Parcel in) {
            // Reads type and then name, in the order writeToParcel wrote them; the two sides must
            // stay in step.
            ParcelSliderType v = new ParcelSliderType();
            v.type = in.readInt();
            v.name = in.readString();
            return v;
        }

        @Override
        public ParcelSliderType[] newArray(int size) {
            return new ParcelSliderType[size];
        }
    };
}

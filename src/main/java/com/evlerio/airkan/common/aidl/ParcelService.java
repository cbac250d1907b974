/*
 * A discovered network service that can be sent between processes as a Parcelable; getAddress
 * joins its ip, a colon and its port.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A network service found by discovery: its name, type ("_rc._tcp.local."), address, port and
 * announced text (the TV's metadata).
 */
public class ParcelService implements Parcelable {
    public String name;
    public String type;
    public String text;
    public String ip;
    public int port;

    public ParcelService(String name, String type, String ip, int port, String text) {
        this.name = name;
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.text = text;
    }

    public String getIp() {
        return ip;
    }

    public String getAddress() {
        return ip + ":" + port;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(type);
        out.writeString(ip);
        out.writeInt(port);
        out.writeString(text);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ParcelService> CREATOR = new Creator<ParcelService>() {
        @Override
        public ParcelService createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow writeToParcel's order
            // (name, type, ip, port, text), which is also the constructor's parameter order.
            return new ParcelService(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public ParcelService[] newArray(int size) {
            return new ParcelService[size];
        }
    };
}

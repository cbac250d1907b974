/*
 * Describes a found device and moves it across process boundaries as a Parcelable. writeToParcel
 * and readFrom must list the same fields in the same order, since a parcel carries values without
 * names. The constructors fill name, type and address, optionally add the announced text with a
 * MAC, or parse that text for the MAC while taking id and platform as given. Fields from
 * deviceType onward are never written to the parcel, so a received or copied instance has them at
 * 0 or null.
 */
package com.evlerio.airkan.common.aidl;

import com.evlerio.airkan.common.DeviceMetadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV or box found on the network, as the TV-link services pass it around.
 */
public class ParcelDeviceData implements Parcelable {
    public String id;
    public String name;
    public String alias;
    public String type;
    public String ip;
    public String mac;
    /** What the TV announces about itself, read by {@link com.evlerio.airkan.common.DeviceMetadata}. */
    public String metadata;
    public String binderInfo;
    public int platform;
    public int voiceType;
    /** Video source of the TV: 0 one catalogue, 1 the other. */
    public int sourceType;
    public int online;
    public int isLocal;
    public int isBinder;
    public int deviceType;
    public int clientType;
    public String protocolVersion;
    public String sdcardPath;
    public String separateSearch;
    public String features;
    public String externalStoragePath;
    public String internalStoragePath;
    public String extras;

    public ParcelDeviceData() {
    }

    /**
     * Copies by writing other into a fresh Parcel, rewinding to position 0 and reading it back, so
     * the copy holds exactly what the parcel form carries; the parcel is recycled afterwards.
     */
    public ParcelDeviceData(ParcelDeviceData other) {
        Parcel p = Parcel.obtain();
        other.writeToParcel(p, 0);
        p.setDataPosition(0);
        readFrom(p);
        p.recycle();
    }

    public ParcelDeviceData(String name, String type, String ip) {
        this.name = name;
        this.type = type;
        this.ip = ip;
    }

    /** A device with its announced text (metadata) and MAC. */
    public ParcelDeviceData(String name, String type, String ip, String text, String mac) {
        this(name, type, ip);
        this.metadata = text;
        this.mac = mac;
    }

    /** A device found by discovery: the MAC is read from its announced text. */
    public ParcelDeviceData(String name, String type, String ip, String text, String deviceId, int platform,
            String version) {
        // Passing null for mac and then setting it from the parsed text means the MAC always comes
        // from the announced text, and is null when the text has none.
        this(name, type, ip, text, null);
        DeviceMetadata meta = new DeviceMetadata();
        meta.parse(text);
        this.mac = meta.mac;
        this.id = deviceId;
        this.platform = platform;
    }

    /**
     * Reads in writeToParcel's order, eight strings and then six ints, so a change to either
     * method needs the same change to the other.
     */
    private void readFrom(Parcel in) {
        id = in.readString();
        name = in.readString();
        alias = in.readString();
        type = in.readString();
        ip = in.readString();
        mac = in.readString();
        metadata = in.readString();
        binderInfo = in.readString();
        platform = in.readInt();
        voiceType = in.readInt();
        sourceType = in.readInt();
        online = in.readInt();
        isLocal = in.readInt();
        isBinder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(alias);
        out.writeString(type);
        out.writeString(ip);
        out.writeString(mac);
        out.writeString(metadata);
        out.writeString(binderInfo);
        out.writeInt(platform);
        out.writeInt(voiceType);
        out.writeInt(sourceType);
        out.writeInt(online);
        out.writeInt(isLocal);
        out.writeInt(isBinder);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The platform uses this when unparcelling: it builds a default instance and fills it through
     * readFrom.
     */
    public static final Creator<ParcelDeviceData> CREATOR = new Creator<ParcelDeviceData>() {
        @Override
        public ParcelDeviceData createFromParcel(Parcel in) {
            ParcelDeviceData d = new ParcelDeviceData();
            d.readFrom(in);
            return d;
        }

        @Override
        public ParcelDeviceData[] newArray(int size) {
            return new ParcelDeviceData[size];
        }
    };
}

/*
 * Moves a player query or answer between processes as a Parcelable. All byte fields and both
 * booleans are packed into one byte array of 13 entries, the ints into one int array of 6, and
 * mediaId follows as a trailing string. The reader takes values back by fixed index, so these
 * array layouts are the contract between the two sides.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A player query: the request flags (length, position, title, url), and in the TV's answer each value with a flag that is 1 when it is given.
 */
public class ParcelQueryData implements Parcelable {
    public byte length;
    public byte title;
    public byte url;
    /** A request flag in a query, the position (ms) in an answer. */
    public int position;
    public byte durationFlag;
    public byte positionFlag;
    public byte playStateFlag;
    public byte resolutionFlag;
    public byte volumeFlag;
    public byte mediaIdFlag;
    public byte ciFlag;
    public byte sourceFlag;
    public int duration;
    public int resolution;
    public int volume;
    public int ci;
    public int source;
    public boolean playing;
    public boolean pausing;
    public String mediaId;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The booleans travel as 1 or 0 in the last two bytes; a new byte field needs a fixed
        // index that CREATOR also reads.
        out.writeByteArray(new byte[] {length, title, url, durationFlag, positionFlag, playStateFlag, resolutionFlag,
                volumeFlag, mediaIdFlag, ciFlag, sourceFlag, (byte) (playing ? 1 : 0), (byte) (pausing ? 1 : 0)});
        out.writeIntArray(new int[] {position, duration, resolution, volume, ci, source});
        out.writeString(mediaId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelQueryData> CREATOR = new Creator<ParcelQueryData>() {
        @Override
        public ParcelQueryData createFromParcel(Parcel in) {
            ParcelQueryData v = new ParcelQueryData();
            // createByteArray and createIntArray return arrays of the length written, here 13 and
            // 6, so the fixed indexes below stay in range only while writer and reader agree.
            byte[] b = in.createByteArray();
            int[] i = in.createIntArray();
            v.length = b[0];
            v.title = b[1];
            v.url = b[2];
            v.durationFlag = b[3];
            v.positionFlag = b[4];
            v.playStateFlag = b[5];
            v.resolutionFlag = b[6];
            v.volumeFlag = b[7];
            v.mediaIdFlag = b[8];
            v.ciFlag = b[9];
            v.sourceFlag = b[10];
            // Only exactly 1 reads as true, matching how writeToParcel encodes the booleans.
            v.playing = b[11] == 1;
            v.pausing = b[12] == 1;
            v.position = i[0];
            v.duration = i[1];
            v.resolution = i[2];
            v.volume = i[3];
            v.ci = i[4];
            v.source = i[5];
            v.mediaId = in.readString();
            return v;
        }

        @Override
        public ParcelQueryData[] newArray(int size) {
            return new ParcelQueryData[size];
        }
    };
}

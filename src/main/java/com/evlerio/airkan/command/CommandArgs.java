package com.evlerio.airkan.command;

import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;

import java.util.List;

/**
 * The arguments of a player command: the video to play (its address, title and catalogue id).
 */
public class CommandArgs {
    public final ParcelVideoBasicInfo basic;
    public final ParcelEvlerioVideoInfo info;
    public final boolean resume;

    public CommandArgs(ParcelVideoBasicInfo basic, List<?> urls, ParcelEvlerioVideoInfo info,
            boolean resume) {
        this.basic = basic;
        this.info = info;
        this.resume = resume;
    }

    @Override
    public String toString() {
        return (basic == null ? "" : basic.url + "," + basic.title) + "," + (info == null ? "" : info.mediaId);
    }
}

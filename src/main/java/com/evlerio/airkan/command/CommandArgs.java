/*
 * Carries the arguments of one player command to the code that sends it. Each constructor fills
 * the fields of one kind of command (an address, a seek position, a query, or a video with its
 * address list, catalogue entry and resume flag) and leaves the rest at 0, false or null.
 * Resolution, source and volume are set afterwards through their setters.
 */
package com.evlerio.airkan.command;

import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;

import java.util.List;

/**
 * The arguments of a player command: the video to play (its address, title and catalogue id),
 * a position to seek to, a query, or the resolution, source or volume to set.
 */
public class CommandArgs {
    public ParcelVideoBasicInfo basic;
    public List<?> urls;
    public ParcelEvlerioVideoInfo info;
    public boolean resume;
    public String url;
    public int position;
    public ParcelQueryData query;
    public byte resolution;
    public byte source;
    public byte volume;

    public CommandArgs() {
    }

    public CommandArgs(String url) {
        this.url = url;
    }

    public CommandArgs(int position) {
        this.position = position;
    }

    public CommandArgs(ParcelQueryData query) {
        this.query = query;
    }

    public CommandArgs(ParcelVideoBasicInfo basic, List<?> urls, ParcelEvlerioVideoInfo info,
            boolean resume) {
        this.basic = basic;
        this.urls = urls;
        this.info = info;
        this.resume = resume;
    }

    public void setResolution(byte resolution) {
        this.resolution = resolution;
    }

    public void setSource(byte source) {
        this.source = source;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Joins basic's url and title and info's mediaId with commas, and an absent part gives an
        // empty piece: with basic (url "u", title "t") and no info the result is "u,t,", and with
        // neither it is ",".
        return (basic == null ? "" : basic.url + "," + basic.title) + "," + (info == null ? "" : info.mediaId);
    }
}

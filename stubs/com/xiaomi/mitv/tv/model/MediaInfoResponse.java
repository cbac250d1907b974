package com.xiaomi.mitv.tv.model;

import java.util.List;

/**
 * Stand-in for the TV catalog SDK's reply to a media query: {"status":0,"data":[MediaInfo...]}.
 */
public class MediaInfoResponse {
    public int status = -1;
    public List<MediaInfo> data;

    public boolean isSuccess() {
        return status == 0;
    }
}

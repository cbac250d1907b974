package com.xiaomi.media.list;

/**
 * Stands for the MIUI media library's list listener: a sync of the list's folder starts or ends.
 */
public interface MediaListListener {
    void onSyncStart();

    void onSyncComplete();
}

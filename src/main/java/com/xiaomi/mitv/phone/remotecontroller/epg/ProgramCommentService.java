package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.net.Uri;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;

/**
 * The programme comments of the guide server.
 */
public class ProgramCommentService {
    private static ProgramCommentService instance;

    public static synchronized ProgramCommentService getInstance() {
        if (instance == null) {
            instance = new ProgramCommentService();
        }
        return instance;
    }

    /** The user's unread notification counts (a UserNotification, or null). */
    public void fetchUserNotification(String userId, EpgManager.OnDataUpdated listener) {
        EpgDataManager.getInstance().request("/epg/user/notification?uid=" + Uri.encode(userId),
                UserNotification.class, false, listener);
    }
}

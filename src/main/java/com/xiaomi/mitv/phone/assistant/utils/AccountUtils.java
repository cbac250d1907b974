/*
 * Returns the signed-in user's id as an int, or 0 when nobody is signed in.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

/**
 * The signed-in user as the video server knows it: a number, 0 when nobody is signed in.
 */
public final class AccountUtils {
    private AccountUtils() {
    }

    public static int getUserId() {
        if (!UserUtils.isLoggedIn()) {
            return 0;
        }
        try {
            // String.valueOf accepts any id type. An id that does not fit in an int, such as
            // 3000000000, throws and so becomes 0.
            return Integer.parseInt(String.valueOf(UserUtils.getUserId()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

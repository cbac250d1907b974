/*
 * Holds the authority and the one content URI built from it for the upgrade state; UpgradeProvider
 * answers any URI the same way.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.net.Uri;

/**
 * Where the upgrade download's state is kept.
 */
public final class UpgradeContract {
    public static final String AUTHORITY = "valdezo.valdezo.upgrade";

    private UpgradeContract() {
    }

    public static final class UpgradeUris {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/upgrade");

        private UpgradeUris() {
        }
    }
}

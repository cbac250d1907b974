/*
 * Wraps the caller's list of names as given; only getKeyNames makes a copy.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.data.model;

import java.util.ArrayList;
import java.util.List;

/** The key names of a remote. */
public class KeySet {
    private final List<String> names;

    public KeySet(List<String> names) {
        // The list is not copied, so later changes the caller makes to it show through.
        this.names = names;
    }

    /** A copy: callers take out the keys they show on their own buttons. */
    public List<String> getKeyNames() {
        return new ArrayList<>(names);
    }
}

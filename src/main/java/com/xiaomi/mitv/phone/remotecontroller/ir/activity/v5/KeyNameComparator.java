/*
 * Orders key names alphabetically without regard to case.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import java.util.Comparator;

/** Orders key names for a panel's buttons: by name, ignoring case. */
public class KeyNameComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        // "Power" sorts before "vol+"; names differing only in case compare as 0, so a sorted set
        // or map using this keeps only one of them.
        return a.compareToIgnoreCase(b);
    }
}

/*
 * Maps the app's vendor ids to the vendor names the code server uses, in both directions, from one
 * table filled when the class loads.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.util.SparseArray;

/**
 * The IR code vendors: the id the app keeps for each and the name the code server calls it
 * ("source" of a code set).
 */
public class VendorCommon {
    public static final int MI_YELLOW_ID = 1001;
    /**
     * Filled once by the static block below and never changed afterwards here.
     */
    public static final SparseArray<String> VENDOR_ARRAY = new SparseArray<String>();

    static {
        VENDOR_ARRAY.put(0, "dk");
        VENDOR_ARRAY.put(MI_YELLOW_ID, "mi");
        VENDOR_ARRAY.put(1003, "kk");
        VENDOR_ARRAY.put(1004, "yk");
        VENDOR_ARRAY.put(1005, "tq");
    }

    public static String getNameById(int id) {
        // Null for an id not in the table.
        return VENDOR_ARRAY.get(id);
    }

    /** The vendor of this name; 0 (the code server's own codes) for an unknown name. */
    public static int getIdByName(String name) {
        // A linear, case-sensitive search: "KK" or a null name matches nothing and gives 0.
        for (int i = 0; i < VENDOR_ARRAY.size(); i++) {
            if (VENDOR_ARRAY.valueAt(i).equals(name)) {
                return VENDOR_ARRAY.keyAt(i);
            }
        }
        return 0;
    }
}

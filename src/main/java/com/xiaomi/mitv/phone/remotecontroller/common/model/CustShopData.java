/*
 * Gson target for one entry of the "cust_shop" array read by RCCustomizeManager; field names must
 * match the JSON keys, and textList or imageList stay null when an entry omits them.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.model;

/**
 * A customisation of the home's tabs from the cloud config: type 0 dresses the tab at
 * {@link #position} with texts and images, type 4 marks the store with a red dot until
 * {@link #target} (yyyyMMddHHmm).
 */
public class CustShopData {
    public int type;
    public int position;
    public String target;
    public TabText[] textList;
    public TabImage[] imageList;

    public static class TabText {
        public String content;
        public int size;
    }

    public static class TabImage {
        public String normal;
        public String pressed;
    }
}

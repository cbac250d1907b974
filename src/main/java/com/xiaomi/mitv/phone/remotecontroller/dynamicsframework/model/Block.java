/*
 * A Serializable tree of blocks whose field names follow the server's JSON keys, so a block can
 * travel in a Bundle; UiType and Page keep private fields read through methods of the same names.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One block of a server-driven page, as the block server sends it: its kind (ui_type.id), title,
 * child blocks, items and, for a paged list, its page.
 */
public class Block<T> implements Serializable {
    public UiType ui_type;
    public String title;
    public ArrayList<Block<T>> blocks;
    public ArrayList<DisplayItem> items;
    public Page page;

    public static class UiType implements Serializable {
        private int id;

        public int id() {
            return id;
        }
    }

    public static class Page implements Serializable {
        private int total;
        private int page_num;

        public int total() {
            return total;
        }

        public int page_num() {
            return page_num;
        }
    }
}

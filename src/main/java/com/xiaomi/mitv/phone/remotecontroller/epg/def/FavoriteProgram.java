/*
 * Keeps an ordered list of favourite items. record puts an item at the front after remove has
 * dropped any entry with the same id, so ids stay unique as long as items only enter through
 * record. get and remove both find items by a linear scan of the list.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite programmes, newest first.
 */
public class FavoriteProgram {
    public List<Item> items = new ArrayList<Item>();

    public static class Item {
        public String _id;
        public String title;
        public String poster;
        public String year;
        public String genre;
    }

    /**
     * Returns the first item whose id equals the argument, or null. An item with a null id never
     * matches, so recording such items adds each one again.
     */
    public Item get(String id) {
        for (Item item : items) {
            if (item._id != null && item._id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Puts the item first, replacing the one with its id. */
    public void record(Item item) {
        // Removing first keeps a re-recorded id from appearing twice; the new item then becomes
        // index 0.
        remove(item._id);
        items.add(0, item);
    }

    public void remove(String id) {
        Item item = get(id);
        if (item != null) {
            items.remove(item);
        }
    }
}

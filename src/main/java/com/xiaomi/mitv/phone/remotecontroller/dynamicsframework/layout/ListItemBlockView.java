/*
 * Uses the one-column constructor, so every item's card fills the width and the cards stack
 * vertically.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.List;

/** A block's items one under another. */
public class ListItemBlockView extends ItemListBlockView {
    public ListItemBlockView(Context context, List<DisplayItem> items) {
        super(context, items);
    }
}

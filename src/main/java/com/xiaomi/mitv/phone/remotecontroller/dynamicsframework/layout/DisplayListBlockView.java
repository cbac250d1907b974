/*
 * Passes columns 0, so ItemListBlockView sets every item's card in one horizontal row with equal
 * weight.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.List;

/** A block's items side by side in one row. */
public class DisplayListBlockView extends ItemListBlockView {
    public DisplayListBlockView(Context context, List<DisplayItem> items) {
        super(context, items, 0);
    }
}

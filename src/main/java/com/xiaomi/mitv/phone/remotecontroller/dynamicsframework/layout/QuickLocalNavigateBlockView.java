/*
 * Passes columns 0, so ItemListBlockView lays out each item's card in a single horizontal row
 * sharing the width equally.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.List;

/** A block's items side by side in one row. */
public class QuickLocalNavigateBlockView extends ItemListBlockView {
    public QuickLocalNavigateBlockView(Context context, List<DisplayItem> items) {
        super(context, items, 0);
    }
}

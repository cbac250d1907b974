/*
 * Passes a subList view of items from first to the end as one horizontal row; first of 1 with four
 * items gives three cards.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.List;

/** A row of ad cards, from the item at {@code first} on. */
public class AdsBlockView extends ItemListBlockView {
    public AdsBlockView(Context context, List<DisplayItem> items, int first) {
        super(context, items.subList(first, items.size()), 0);
    }
}

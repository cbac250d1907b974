/*
 * Gives ItemListBlockView a subList of at most one item: three items show only the first, and none
 * shows nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

/** The first item of a block, alone. */
public class SingleAdBlockView extends ItemListBlockView {
    public SingleAdBlockView(Context context, Block<?> block) {
        super(context, block.items.subList(0, Math.min(1, block.items.size())));
    }
}

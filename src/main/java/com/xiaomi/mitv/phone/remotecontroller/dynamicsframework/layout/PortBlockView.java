/*
 * Stacks one four-column GridListIcon per child block; first of 1 with three children gives two
 * grids, and a null child list gives none.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

/** A block made of child blocks, each as a grid, from the child at {@code first} on. */
public class PortBlockView<T> extends LinearLayout {
    public PortBlockView(Context context, Block<T> block, int first) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = first; block.blocks != null && i < block.blocks.size(); i++) {
            addView(new GridListIcon<T>(context, block.blocks.get(i), false));
        }
    }
}

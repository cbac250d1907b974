/*
 * Builds the item cards first, then inserts the title TextView at index 0 so it sits above them;
 * with no items only the title shows.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

/** A block's title over its items. */
public class SimpleBlockView extends ItemListBlockView {
    public SimpleBlockView(Context context, Block<?> block) {
        super(context, block.items);
        TextView title = new TextView(context);
        title.setText(block.title);
        addView(title, 0);
    }
}

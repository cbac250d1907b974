/*
 * Builds its rows through ItemListBlockView with three or four columns and keeps that count for
 * setFirstLineTopRank.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;

/** A block's items in rows of four (three when wide). */
public class GridListIcon<T> extends ItemListBlockView {
    private final int columns;

    public GridListIcon(Context context, Block<T> block, boolean wide) {
        this(context, block, wide ? 3 : 4);
    }

    private GridListIcon(Context context, Block<T> block, int columns) {
        super(context, block.items, columns);
        this.columns = columns;
    }

    /** In the list's first block (position 0) the first row's cards get their rank 1, 2, ... */
    public void setFirstLineTopRank(int position) {
        // Any other position adds no ranks, and with fewer cards than columns only those cards are
        // ranked; each call adds another prefix, so cards A and B become "1. A" and "2. B".
        for (int i = 0; position == 0 && i < columns && i < cards.size(); i++) {
            cards.get(i).text.setText((i + 1) + ". " + cards.get(i).text.getText());
        }
    }
}

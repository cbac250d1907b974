/*
 * Makes one Card per item and places it by the columns value: 1 stacks cards in this vertical
 * layout at full width, 0 puts them all in this horizontal layout at width 0 and weight 1 so they
 * share it equally, and more than 1 adds a horizontal row every columns items.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A block's items as cards: one column (a list), a single row (columns 0) or rows of the given
 * number of columns. A card shows the item's title and sub title; a click opens its target.
 */
public class ItemListBlockView extends LinearLayout {
    protected final List<Card> cards = new ArrayList<Card>();

    public ItemListBlockView(Context context, List<DisplayItem> items) {
        this(context, items, 1);
    }

    protected ItemListBlockView(Context context, List<DisplayItem> items, int columns) {
        super(context);
        setOrientation(columns == 0 ? HORIZONTAL : VERTICAL);
        LinearLayout row = this;
        // A null list makes no cards. With 3 columns and 7 items the rows get 3, 3 and 1 cards,
        // and the last row's lone card takes the whole row.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (columns > 1 && i % columns == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            Card card = new Card(context, items.get(i));
            cards.add(card);
            row.addView(card, new LayoutParams(columns == 1 ? LayoutParams.MATCH_PARENT : 0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public static class Card extends BaseCardView {
        final TextView text;

        public Card(Context context, DisplayItem item) {
            super(context, null, 0);
            displayItem = item;
            text = new TextView(context);
            // Padding is in pixels; a null sub_title shows the title alone.
            text.setPadding(16, 16, 16, 16);
            text.setText(item.sub_title == null ? item.title : item.title + "\n" + item.sub_title);
            addView(text);
            setOnClickListener(v -> handleItemClick(getContext(), displayItem));
        }
    }
}

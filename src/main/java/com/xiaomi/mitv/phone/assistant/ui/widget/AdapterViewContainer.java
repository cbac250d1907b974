/*
 * Stacks a hidden title, a row container, the empty text and a hidden error text. setAdapter
 * stores the adapter and calls refresh, which asks it for every row with no recycled view, so each
 * refresh inflates all rows again; the empty text shows only when the adapter has no rows.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import valdezo.valdezo.R;

/**
 * A titled list that does not scroll by itself (it lives inside a scrolling screen): it shows
 * every row of its adapter, and emptyView when there is none; errorView is for the owner to show.
 */
public class AdapterViewContainer extends LinearLayout {
    public final TextView emptyView;
    public final TextView errorView;
    private final TextView titleView;
    private final LinearLayout rows;
    private ListAdapter adapter;

    public AdapterViewContainer(Context context) {
        this(context, null);
    }

    public AdapterViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setVisibility(GONE);
        addView(titleView);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
        emptyView = new TextView(context);
        emptyView.setText(R.string.video_no_content);
        addView(emptyView);
        errorView = new TextView(context);
        errorView.setText(R.string.video_load_failed);
        errorView.setVisibility(GONE);
        addView(errorView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Setting a title also reveals the title view, which starts hidden.
        titleView.setVisibility(VISIBLE);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Builds the rows again from the adapter. */
    public void refresh() {
        // Reads adapter without a check, so setAdapter must have run first; all old rows are
        // removed before the new ones go in.
        rows.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.addView(adapter.getView(i, null, rows));
        }
        // An owner that took emptyView away (GONE) keeps it away.
        if (emptyView.getVisibility() != GONE) {
            // INVISIBLE rather than GONE when rows exist, so the GONE test above keeps meaning
            // taken away by the owner and a later empty refresh can still show it.
            emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : INVISIBLE);
        }
    }
}

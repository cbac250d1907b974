/*
 * Draws the 27 letters of LETTERS in one column and maps a touch to a letter by dividing its y by
 * the row height. The touched letter is matched, ignoring case, against the sections of the list's
 * adapter, unwrapped from HeaderViewListAdapter if needed, and the list scrolls to that section's
 * first row. That letter is then drawn highlighted; showLetter sets the same highlight from
 * outside.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A column of letters beside a list. Touching a letter jumps the list to that section (when the
 * list's adapter is a SectionIndexer); showLetter marks the letter of the rows on screen.
 */
public class AlphabetFastIndexer extends View {
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private String current;
    private boolean verticalPosition;

    public AlphabetFastIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    /** With true the letters spread over the whole height; otherwise they pack at the top. */
    public void setVerticalPosition(boolean spread) {
        verticalPosition = spread;
        invalidate();
    }

    public void attachListView(ListView listView) {
        this.listView = listView;
    }

    /** The listener to put on the list: it passes every call on to l. */
    public AbsListView.OnScrollListener wrapScrollListener(final AbsListView.OnScrollListener l) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                l.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                l.onScroll(view, first, visible, total);
            }
        };
    }

    public void showLetter(String letter) {
        current = letter;
        invalidate();
    }

    private float rowHeight() {
        // Spread rows share the height equally, e.g. 540 px / 27 = 20 px each; packed rows are 1.4
        // times the text size, so in a short view the lower letters fall past the bottom.
        return verticalPosition ? (float) getHeight() / LETTERS.length() : paint.getTextSize() * 1.4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = String.valueOf(LETTERS.charAt(i));
            paint.setColor(letter.equalsIgnoreCase(current) ? Color.rgb(0x3d, 0x8b, 0xff) : Color.GRAY);
            // The baseline sits at 0.8 of each row, e.g. with 20 px rows letter 0 is drawn at y 16
            // and letter 1 at y 36.
            canvas.drawText(letter, getWidth() / 2f, row * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. y 45 with 20 px rows gives index 2, letter B; touches outside the letters, or with
        // no list attached, are consumed and do nothing.
        int index = (int) (event.getY() / rowHeight());
        if (index < 0 || index >= LETTERS.length() || listView == null) {
            return true;
        }
        String letter = String.valueOf(LETTERS.charAt(index));
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // With headers the list wraps the adapter, so the inner one is taken to read its
            // sections.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            for (int i = 0; sections != null && i < sections.length; i++) {
                if (letter.equalsIgnoreCase(String.valueOf(sections[i]))) {
                    // Header rows are added back because section positions count only the wrapped
                    // adapter's rows.
                    listView.setSelection(((SectionIndexer) adapter).getPositionForSection(i) + listView.getHeaderViewsCount());
                    showLetter(letter);
                    break;
                }
            }
        }
        // Every event is consumed, so after the first touch a drag down the column keeps jumping
        // letter by letter.
        return true;
    }
}

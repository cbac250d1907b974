/*
 * Builds a vertical pair of text views and fills them from a comment in setData, which keeps the
 * comment for getComment.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;

/**
 * One comment row: who wrote it and how many agree, then the text.
 */
public class EPGProgramCommentItem extends LinearLayout {
    private final TextView ownerView;
    private final TextView contentView;
    /**
     * Null until setData is called; getComment returns whatever was bound last.
     */
    private ProgramComment comment;

    public EPGProgramCommentItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // These are raw pixel values, not density-scaled units.
        setPadding(32, 16, 32, 16);
        ownerView = new TextView(context);
        addView(ownerView);
        contentView = new TextView(context);
        addView(contentView);
    }

    public void setData(ProgramComment comment) {
        this.comment = comment;
        // A null nickname becomes empty. For example, agree_count 3 then shows as "  +3".
        ownerView.setText((comment.owner_nickname == null ? "" : comment.owner_nickname)
                + "  +" + comment.agree_count);
        contentView.setText(comment.content);
    }

    public ProgramComment getComment() {
        return comment;
    }
}

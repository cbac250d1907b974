/*
 * Builds comment rows once per new view and rebinds them with setData when a view is reused. The
 * agree and reply listeners are read at click time, not when the row is built, so they may be set
 * or changed after rows exist. A click with no listener set does nothing.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

import java.util.List;

import valdezo.valdezo.R;

/**
 * Comment rows on the given background colour (0: none): a tap on a row answers the comment
 * (replyClickListener), its agree button agrees with it (agreeClickListener).
 */
public class CommentAdapter extends BaseListAdapter<VideoCommentAdapterData> {
    public interface ItemClickListener {
        void onClick(EPGProgramCommentItem item);
    }

    public ItemClickListener agreeClickListener;
    public ItemClickListener replyClickListener;
    private final int colorRes;

    public CommentAdapter(Context context, int colorRes) {
        super(context);
        this.colorRes = colorRes;
    }

    public void appendData(List<VideoCommentAdapterData> data) {
        // Appends to the adapter's list and notifies in one step.
        getData().addAll(data);
        notifyDataSetChanged();
    }

    /** The comment at the position, or null past the end. */
    @Override
    public VideoCommentAdapterData getItem(int position) {
        return position < getCount() ? super.getItem(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EPGProgramCommentItem item = (EPGProgramCommentItem) convertView;
        if (item == null) {
            // The listeners hand over the row view itself, which holds whatever comment setData
            // put in it last, so they stay correct after the row is recycled.
            final EPGProgramCommentItem row = item = new EPGProgramCommentItem(getContext());
            // A colour resource of 0 means none, so the row keeps its default background.
            if (colorRes != 0) {
                row.setBackgroundResource(colorRes);
            }
            TextView agree = new TextView(getContext());
            agree.setId(R.id.video_comment_agree);
            agree.setText(R.string.video_comment_agree);
            agree.setOnClickListener(v -> {
                if (agreeClickListener != null) {
                    agreeClickListener.onClick(row);
                }
            });
            row.addView(agree);
            row.setOnClickListener(v -> {
                if (replyClickListener != null) {
                    replyClickListener.onClick(row);
                }
            });
        }
        item.setData(getItem(position));
        return item;
    }
}

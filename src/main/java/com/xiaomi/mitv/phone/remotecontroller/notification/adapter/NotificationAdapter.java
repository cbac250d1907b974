/*
 * Binds BaseCommentData items to notification_item rows, reusing a recycled row when one is given.
 * The title is built from the nickname and programme when program_name is set; otherwise it is the
 * item's time as a locale date. The reply button shows only when a callback was passed in.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;

import valdezo.valdezo.R;

/**
 * Rows of notifications: who wrote on which programme (or the date of a system notice) and the
 * text; with a callback, each row has a reply button.
 */
public class NotificationAdapter extends ArrayAdapter<BaseCommentData> {

    public interface Callback {
        void onReplyClicked(BaseCommentData comment);
    }

    private final Callback callback;

    public NotificationAdapter(Context context, Callback callback) {
        super(context, 0);
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.notification_item, null);
        // final so the click lambda below can capture it. The title's time value is taken as
        // seconds and multiplied by 1000 for the formatter, so 90 becomes 90,000 ms.
        final BaseCommentData item = getItem(position);
        ((TextView) row.findViewById(R.id.notification_title)).setText(item.program_name != null
                ? getContext().getString(R.string.user_notice_title, item.owner_nickname, item.program_name)
                : DateFormat.getDateFormat(getContext()).format(item.time * 1000));
        ((TextView) row.findViewById(R.id.notification_content)).setText(item.content);
        View reply = row.findViewById(R.id.notification_reply);
        reply.setVisibility(callback != null ? View.VISIBLE : View.GONE);
        // Set again on every bind so a recycled row replies to its current item; it can only be
        // clicked while the button is visible, which is when callback is not null.
        reply.setOnClickListener(v -> callback.onReplyClicked(item));
        return row;
    }
}

package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.activity.BackHandlingFragment;

import valdezo.valdezo.R;

/**
 * The user tab. messageBadge is the messages row: child 0 its label, child 1 the count of new
 * user and system messages, shown while there are any.
 */
public class UserFragment extends BackHandlingFragment {
    public int userMessageCount;
    public int systemMessageCount;
    public ViewGroup messageBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(R.string.shell_tab_user);
        root.addView(title);
        messageBadge = new LinearLayout(getActivity());
        TextView label = new TextView(getActivity());
        label.setText(R.string.shell_messages);
        messageBadge.addView(label);
        TextView count = new TextView(getActivity());
        count.setGravity(Gravity.END);
        int total = userMessageCount + systemMessageCount;
        count.setText(Integer.toString(total));
        messageBadge.addView(count);
        messageBadge.setVisibility(total > 0 ? View.VISIBLE : View.INVISIBLE);
        root.addView(messageBadge);
        return root;
    }
}

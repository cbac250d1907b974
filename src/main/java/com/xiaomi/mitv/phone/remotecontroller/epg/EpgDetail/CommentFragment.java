/*
 * Shows the programme's comments under an input box. createView stacks the input above the list.
 * refresh asks ProgramCommentService for the comments of the activity's program._id and replaces
 * the list. send posts the trimmed text and appends the comment the server returns. Both calls
 * answer through callbacks, so the list changes only when a reply arrives.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

import java.util.List;

/**
 * The detail's comments page: the programme's comments and an input posting a new one; it is
 * active while it is the selected page.
 */
public class CommentFragment extends EpgDetailFragment {
    private boolean active;
    private ArrayAdapter<ProgramComment> adapter;
    CommentInputView inputView;

    @Override
    protected View createView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        inputView = new CommentInputView(getActivity());
        inputView.setOnSendClickListener(v -> send());
        layout.addView(inputView);
        ListView list = new ListView(getActivity());
        // Resource 0 is passed because getView builds its own rows. It reuses convertView as an
        // EPGProgramCommentItem, or creates one when there is none.
        adapter = new ArrayAdapter<ProgramComment>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EPGProgramCommentItem item = convertView != null ? (EPGProgramCommentItem) convertView
                        : new EPGProgramCommentItem(getContext());
                item.setData(getItem(position));
                return item;
            }
        };
        list.setAdapter(adapter);
        layout.addView(list);
        return layout;
    }

    @Override
    public void refresh() {
        if (adapter == null || detail() == null || detail().program == null) {
            return;
        }
        // A null reply leaves the current comments on screen.
        ProgramCommentService.getInstance().getComments(detail().program._id, data -> {
            if (data != null) {
                adapter.clear();
                adapter.addAll((List<ProgramComment>) data);
            }
        });
    }

    private void send() {
        // Trimming keeps input made only of whitespace from being posted.
        String content = inputView.input.getText().toString().trim();
        if (content.isEmpty() || detail() == null || detail().program == null) {
            return;
        }
        // The input is cleared only once the server returns the stored comment. After a failed
        // post the text stays for another try, and the list gains the server's copy rather than a
        // local one.
        ProgramCommentService.getInstance().sendComment(detail().program._id, content, data -> {
            if (data != null) {
                inputView.input.setText("");
                adapter.add((ProgramComment) data);
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

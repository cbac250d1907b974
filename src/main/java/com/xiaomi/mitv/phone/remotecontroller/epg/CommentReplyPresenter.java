/*
 * Drives one CommentInputView for replies. showReply attaches it to the activity once, records the
 * comment as target and focuses the input. send checks the text, the listener and sign-in before
 * handing the reply on, and hide clears target and text.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.CommentInputView;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

import valdezo.valdezo.R;

/**
 * The reply input for a comment: shown at the bottom of the screen for the comment being answered;
 * send hands the text to the listener (or asks for a sign-in first).
 */
public class CommentReplyPresenter {

    public interface Callback {
        void onSendReply(String commentId, String content);

        void onInputFocusChanged(boolean hasFocus);

        void onSoftInputVisibilityChanged(boolean visible);

        void onCloseRequested();

        void onSendStarted();

        void onSendSucceeded();

        void onSendFailed();

        void onLoginRequired();
    }

    public Callback listener;
    private final CommentInputView view;
    private BaseCommentData target;

    public CommentReplyPresenter(CommentInputView view) {
        // Hidden until showReply, which is where it joins the activity's content.
        this.view = view;
        view.setVisibility(View.GONE);
        view.input.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onInputFocusChanged(hasFocus);
            }
        });
    }

    public void setOnSendClickListener(View.OnClickListener l) {
        view.setOnSendClickListener(l);
    }

    public void showReply(BaseCommentData comment) {
        target = comment;
        // Attached only on the first call and reused after; the view's context must be an Activity
        // for the cast.
        if (view.getParent() == null) {
            ((Activity) view.getContext()).addContentView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        view.setVisibility(View.VISIBLE);
        view.input.setHint(view.getContext().getString(R.string.user_reply_to, comment.owner_nickname));
        view.input.requestFocus();
    }

    public void hide() {
        target = null;
        view.input.setText("");
        view.setVisibility(View.GONE);
    }

    /** Sends the typed reply to the comment shown, made under the given programme and event. */
    public void send(String programId, String eventId, String programName, String programPoster) {
        // Trimmed, so "  hi " sends "hi" and spaces alone send nothing.
        String content = view.input.getText().toString().trim();
        if (target == null || content.isEmpty() || listener == null) {
            return;
        }
        // Without sign-in the text and target stay, so the reply can be sent after signing in.
        if (!UserUtils.isLoggedIn()) {
            listener.onLoginRequired();
            return;
        }
        listener.onSendReply(target._id, content);
        // hide clears the input only after onSendReply has taken the text.
        hide();
    }
}

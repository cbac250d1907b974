/*
 * Makes a tapped comment the reply target of VideoDetailActivity, fills the input with the prefix
 * that replyPrefix builds for it, and opens the input.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.adapter.CommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

final class CommentReplyClickListener
  implements CommentAdapter.ItemClickListener
{
  final VideoDetailActivity activity;

  CommentReplyClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(EPGProgramCommentItem item)
  {
    // Tapping a comment makes it the reply target; it stays set until a send succeeds and clears
    // it.
    this.activity.replyComment = item.getComment();
    // replyPrefix reads replyComment, so the assignment above must come first.
    this.activity.commentInputView.setInput(VideoDetailActivity.replyPrefix(this.activity));
    this.activity.showCommentInput();
  }
}

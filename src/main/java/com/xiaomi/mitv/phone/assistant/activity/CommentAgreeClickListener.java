/*
 * Turns a tap on a comment's agree control into a ProgramCommentService request keyed by the
 * comment's _id. The tapped item goes to CommentAgreeCallback, so the reply updates that same
 * item.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.adapter.CommentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ProgramCommentService;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

final class CommentAgreeClickListener
  implements CommentAdapter.ItemClickListener
{
  final VideoDetailActivity activity;

  CommentAgreeClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(EPGProgramCommentItem item)
  {
    // Asks for the opposite of the user's current agreement; the item changes only when the
    // server accepts it (CommentAgreeCallback).
    ProgramCommentService.getInstance().agreeComment(item.getComment()._id, !item.getComment().current_user_agreed, new CommentAgreeCallback(this, item));
  }
}

/*
 * Handles the write-comment button in VideoDetailActivity by opening an empty, non-reply comment
 * input through VideoDetailActivity.startNewComment. When a login has to happen first, it defers
 * that step to a WriteCommentLoginResponse.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

final class WriteCommentClickListener
  implements View.OnClickListener
{
  final VideoDetailActivity activity;

  WriteCommentClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // A logged-in user gets the action at once; otherwise login starts and the same action runs
    // from its callback on success.
    if (UserUtils.isLoggedIn())
    {
      VideoDetailActivity.startNewComment(this.activity);
      return;
    }
    ActivityNavigator.startLogin(this.activity, new MiResponse(new WriteCommentLoginResponse(this)));
  }
}

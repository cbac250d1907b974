/*
 * Handles the send button on VideoDetailActivity's comment bar by calling
 * VideoDetailActivity.sendTypedComment. When nobody is logged in, it first starts the login with a
 * SendCommentLoginResponse that finishes the send later.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

final class SendCommentClickListener
  implements View.OnClickListener
{
  final VideoDetailActivity activity;

  SendCommentClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Acts directly when logged in; otherwise it waits until the login callback reports success.
    if (UserUtils.isLoggedIn())
    {
      VideoDetailActivity.sendTypedComment(this.activity);
      return;
    }
    ActivityNavigator.startLogin(this.activity, new MiResponse(new SendCommentLoginResponse(this)));
  }
}

package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.UserUtils;

final class VideoDetailActivity$25
  implements View.OnClickListener
{
  final VideoDetailActivity activity;

  VideoDetailActivity$25(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Acts directly when logged in; otherwise it waits until the login callback reports success.
    if (UserUtils.isLoggedIn())
    {
      VideoDetailActivity.access$7200(this.activity);
      return;
    }
    ActivityNavigator.startLogin(this.activity, new MiResponse(new VideoDetailActivity$25$1(this)));
  }
}

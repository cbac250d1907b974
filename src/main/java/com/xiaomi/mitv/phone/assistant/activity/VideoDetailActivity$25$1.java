package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailActivity$25$1 extends IMiResponse.Stub
{
  final VideoDetailActivity$25 this$1;

  VideoDetailActivity$25$1(VideoDetailActivity$25 listener)
  {
    this.this$1 = listener;
  }

  @Override
  public final void onResponse(Bundle bundle)
    throws RemoteException
  {
    // A missing key counts as false; after a failed login the comment input is hidden rather than
    // left open.
    if ((bundle != null) && (bundle.getBoolean("booleanResult", false)))
    {
      VideoDetailActivity.access$7200(this.this$1.activity);
      return;
    }
    this.this$1.activity.commentInputView.hideInput();
  }
}

package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class VideoDetailActivity$23$1 extends IMiResponse.Stub
{
  final VideoDetailActivity$23 this$1;

  VideoDetailActivity$23$1(VideoDetailActivity$23 listener)
  {
    this.this$1 = listener;
  }

  @Override
  public final void onResponse(Bundle bundle)
    throws RemoteException
  {
    // Only an explicit true login result runs the action; a failed or cancelled login does
    // nothing.
    if ((bundle != null) && (bundle.getBoolean("booleanResult")))
    {
      VideoDetailActivity.access$6800(this.this$1.activity);
    }
  }
}

/*
 * Login callback built by WriteCommentClickListener that, after a successful login, opens a fresh
 * non-reply comment input on its owner's activity. Unlike the send callback, it leaves the input
 * alone when the login fails.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class WriteCommentLoginResponse extends IMiResponse.Stub
{
  final WriteCommentClickListener owner;

  WriteCommentLoginResponse(WriteCommentClickListener listener)
  {
    this.owner = listener;
  }

  @Override
  public final void onResponse(Bundle bundle)
    throws RemoteException
  {
    // Only an explicit true login result runs the action; a failed or cancelled login does
    // nothing.
    if ((bundle != null) && (bundle.getBoolean("booleanResult")))
    {
      VideoDetailActivity.startNewComment(this.owner.activity);
    }
  }
}

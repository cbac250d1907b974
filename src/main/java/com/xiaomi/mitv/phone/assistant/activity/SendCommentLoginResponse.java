/*
 * Login callback created by SendCommentClickListener. It reaches the detail screen through its
 * owner's activity field and, after a successful login, sends the comment that was typed before
 * the login began.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;

import com.evlerio.phone.remotecontroller.IMiResponse;

final class SendCommentLoginResponse extends IMiResponse.Stub
{
  final SendCommentClickListener owner;

  SendCommentLoginResponse(SendCommentClickListener listener)
  {
    this.owner = listener;
  }

  @Override
  public final void onResponse(Bundle bundle)
    throws RemoteException
  {
    // A missing key counts as false; after a failed login the comment input is hidden rather than
    // left open.
    if ((bundle != null) && (bundle.getBoolean("booleanResult", false)))
    {
      VideoDetailActivity.sendTypedComment(this.owner.activity);
      return;
    }
    this.owner.activity.commentInputView.hideInput();
  }
}

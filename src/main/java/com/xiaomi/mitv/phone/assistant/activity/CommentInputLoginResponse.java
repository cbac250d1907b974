/*
 * Receives a login result through an IMiResponse stub on behalf of VideoDetailActivity. On success
 * it focuses the comment input for the view it was created with.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.evlerio.phone.remotecontroller.IMiResponse;

import valdezo.valdezo.R;

final class CommentInputLoginResponse extends IMiResponse.Stub
{
  final VideoDetailActivity activity;
  final View view;

  CommentInputLoginResponse(VideoDetailActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public final void onResponse(Bundle bundle)
    throws RemoteException
  {
    // A null bundle, or a missing or false "booleanResult", counts as a failed login and shows a
    // toast instead of continuing with the view.
    if ((bundle != null) && (bundle.getBoolean("booleanResult")))
    {
      VideoDetailActivity.focusCommentInput(this.activity, this.view);
      return;
    }
    // Only the application context is taken from the activity to show the toast.
    Toast.makeText(this.activity.getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
  }
}

/*
 * Handles the server's answer to sending a comment or a reply from VideoDetailActivity. On success
 * it refreshes the list, hides and empties the input, and drops the reply target. On failure it
 * logs the transport code and the response, shows a toast, and leaves the input as it is for
 * another try.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.request.parser.ResponseCodeParser;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONObject;

import valdezo.valdezo.R;

final class CommentSendCallback
  implements DKDeviceTypeLoader.ResultCallback
{
  final VideoDetailActivity activity;

  CommentSendCallback(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onResult(NetResponses.NetResultCode resultCode, JSONObject response)
  {
    // Success needs an OK transport code and a response code of 0; replyComment is then cleared so
    // the next comment is not sent as a reply.
    if ((resultCode == NetResponses.NetResultCode.OK) && (ResponseCodeParser.getCode(response) == 0))
    {
      Toast.makeText(this.activity, R.string.screen_shot_share_success, Toast.LENGTH_SHORT).show();
      this.activity.refreshComments();
      this.activity.commentInputView.hideInput();
      // Emptying the text also removes any reply prefix left in it.
      this.activity.commentInputView.setInput("");
      this.activity.replyComment = null;
      return;
    }
    LogUtil.log("VideoDetailActivity", "send failed for:" + resultCode.name() + ",response : " + response);
    Toast.makeText(this.activity, R.string.video_comment_reply_failed, Toast.LENGTH_SHORT).show();
  }

  @Override
  public final void onCancel(JSONObject response)
  {
    // A cancel keeps the input text and reply target, so the same comment can be sent again.
    LogUtil.log("VideoDetailActivity", "send comment cancel");
    Toast.makeText(this.activity, R.string.screen_shot_share_cancel, Toast.LENGTH_SHORT).show();
  }
}

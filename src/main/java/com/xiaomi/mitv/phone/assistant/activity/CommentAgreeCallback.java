/*
 * Applies the server's answer to an agree or withdraw request, made by CommentAgreeClickListener,
 * to the tapped comment item. On a success code it flips the item's agreement flag, moves the
 * agree count along with it, records an event, and calls setData so the item redraws.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.phone.assistant.request.parser.ResponseCodeParser;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKDeviceTypeLoader;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.socialtv.common.net.NetResponses;

import org.json.JSONObject;

final class CommentAgreeCallback
  implements DKDeviceTypeLoader.ResultCallback
{
  final CommentAgreeClickListener owner;
  final EPGProgramCommentItem item;

  CommentAgreeCallback(CommentAgreeClickListener listener, EPGProgramCommentItem item)
  {
    this.owner = listener;
    this.item = item;
  }

  @Override
  public final void onResult(NetResponses.NetResultCode resultCode, JSONObject response)
  {
    // Only a parsed response code of 0 changes anything; the transport result code is not checked,
    // and a cancel leaves the item as it was.
    if (ResponseCodeParser.getCode(response) == 0)
    {
      LogUtil.log("VideoDetailActivity", "before agreed:" + this.item.getComment().agree_count);
      // The flag flips first and the count follows it: a count of 5 becomes 6 on agree, 4 on
      // withdraw.
      this.item.getComment().current_user_agreed = (!this.item.getComment().current_user_agreed);
      // The event name follows the new state: "agreeComment" after agreeing and "disagreeComment"
      // after withdrawing.
      if (this.item.getComment().current_user_agreed)
      {
        EventTracker.trackEvent("agreeComment");
        this.item.getComment().agree_count = (1 + this.item.getComment().agree_count);
      }
      else
      {
        this.item.getComment().agree_count = (-1 + this.item.getComment().agree_count);
        EventTracker.trackEvent("disagreeComment");
      }
      LogUtil.log("VideoDetailActivity", "after agreed:" + this.item.getComment().agree_count);
      // setData is handed the same comment object after the change, so the item redraws with the
      // new flag and count.
      this.item.setData(this.item.getComment());
    }
  }

  @Override
  public final void onCancel(JSONObject response)
  {
  }
}

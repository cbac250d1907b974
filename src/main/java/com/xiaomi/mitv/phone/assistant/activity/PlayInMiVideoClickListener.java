/*
 * Starts playback of the shown video by taking a video id out of the target string in the video
 * info. The target is split at '?' and then at '&'. The first "url" parameter is taken, and
 * everything after its first '/' becomes the id passed to MiVideoUtils.playMiVideo. The play is
 * then recorded under the video's title.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import miui.video.MiVideoUtils;

final class PlayInMiVideoClickListener
  implements View.OnClickListener
{
  final VideoDetailActivity activity;

  PlayInMiVideoClickListener(VideoDetailActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Without video info, or with no "url" parameter in the target, the click does nothing.
    if (this.activity.videoInfo != null)
    {
      LogUtil.log("VideoDetailActivity", "play video" + this.activity.videoInfo.getTitle());
      // Any exception from parsing or from starting playback ends in the empty catch, so a failed
      // play shows nothing.
      try
      {
        // The video id is taken from the "url" query parameter of the target, after its first '/'.
        String target = this.activity.videoInfo.getTarget();
        LogUtil.log("VideoDetailActivity", "uri = " + target);
        if ((target != null) && (target.length() > 0))
        {
          // Only a target with exactly one '?' is parsed; none or several skip playback without
          // notice.
          String[] targetParts = target.split("[?]");
          if ((targetParts != null) && (targetParts.length == 2))
          {
            String query = targetParts[1];
            LogUtil.log("VideoDetailActivity", "params = " + query);
            if ((query != null) && (query.length() > 0))
            {
              // For a target "x?a=1&url=v/42", the params are "a=1" and "url=v/42", and the id
              // becomes "42".
              String[] params = query.split("[&]");
              int count = params.length;
              for (int index = 0; index < count; index++)
              {
                // split drops trailing empty strings, so "url=" gives a single part and is skipped
                // like "flag".
                String[] keyValue = params[index].split("[=]");
                LogUtil.log("VideoDetailActivity", "k value = " + keyValue);
                // Parameters like "flag" or "a=b=c" do not split into two parts and are skipped.
                if (keyValue.length == 2)
                {
                  String key = keyValue[0];
                  String value = keyValue[1];
                  // Only the first "url" parameter is used, since the method returns right after
                  // starting playback.
                  if (key.equals("url"))
                  {
                    // With no '/' in the value, indexOf gives -1 and the whole value is used:
                    // "abc/123" gives "123", "abc" gives "abc".
                    String videoId = value.substring(1 + value.indexOf("/"));
                    LogUtil.log("VideoDetailActivity", "videoId = " + videoId);
                    MiVideoUtils.playMiVideo(this.activity, videoId);
                    EventTracker.trackEventWithValue("playmivideo", this.activity.videoInfo.getTitle());
                    return;
                  }
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}

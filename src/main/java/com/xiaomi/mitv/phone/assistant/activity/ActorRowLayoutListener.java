/*
 * Delays filling the actor row until layout has measured it, then passes the row and its measured
 * width to VideoDetailActivity.fillActors, once only.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class ActorRowLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final VideoDetailActivity activity;
  final LinearLayout layout;

  ActorRowLayoutListener(VideoDetailActivity activity, LinearLayout layout)
  {
    this.activity = activity;
    this.layout = layout;
  }

  @Override
  public final void onGlobalLayout()
  {
    // Removed first so the width is passed on only once, after the first layout pass has given the
    // row a real width.
    this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    VideoDetailActivity.fillActors(this.activity, this.layout, this.layout.getWidth());
  }
}

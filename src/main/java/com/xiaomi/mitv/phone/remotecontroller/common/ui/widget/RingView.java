/*
 * show resets scale and alpha and makes the ring visible, and animateRing starts from it, so every
 * ring begins from the same state.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import valdezo.valdezo.R;

/** A ring shown around a pressed spot: animateRing grows and fades it once, then hides it. */
public class RingView extends ImageView {

    public RingView(Context context) {
        super(context);
        setImageResource(R.drawable.core2_ring);
    }

    public void show() {
        // Cancels a running ring so a new press restarts it rather than resuming a half-faded one;
        // a cancelled animation skips its end action, so the ring is not hidden midway.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        setVisibility(View.VISIBLE);
    }

    public void animateRing() {
        show();
        animate().scaleX(1.5f).scaleY(1.5f).alpha(0f).setDuration(400)
                .withEndAction(() -> setVisibility(View.INVISIBLE)).start();
    }
}

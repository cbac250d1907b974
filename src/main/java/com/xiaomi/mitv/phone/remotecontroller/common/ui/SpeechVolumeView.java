/*
 * Draws a speech volume meter: a 30%-opaque black rounded square of side borderSize holding four
 * grey horizontal bars, stacked and centered, with part of the stack painted blue from the bottom
 * up to show the level. init reads every size from dimension resources and builds the bar
 * rectangles once; setVolume turns the level into a fill height and invalidates, and onDraw paints
 * that height. Call setMaxVolume before setVolume, because the fill height is computed when
 * setVolume runs, using the maximum set at that time.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class SpeechVolumeView extends View {
    private Paint activePaint;
    private float barHeight;
    private Paint backgroundPaint;
    private Paint barPaint;
    private RectF borderRect;
    private float borderSize;
    private RectF[] bars;
    private float width1;
    private float width2;
    private float width3;
    private float width4;
    private int volume = 0;
    private float cornerRadius;
    private RectF bar1Rect;
    private RectF bar2Rect;
    private RectF bar3Rect;
    private RectF bar4Rect;
    /**
     * Total blue height in pixels across the four bars, volume * 4 * barHeight / maxVolume,
     * recomputed only in setVolume.
     */
    private float volumeToPix = 0;
    /**
     * Starts at 1 so that setVolume and onDraw divide by a nonzero value before setMaxVolume is
     * called; it must stay nonzero.
     */
    private int maxVolume = 1;

    public SpeechVolumeView(Context context) {
        super(context);
        init();
    }

    public SpeechVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeechVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        width1 = getResources().getDimension(R.dimen.speech_volum_1);
        width2 = getResources().getDimension(R.dimen.speech_volum_2);
        width3 = getResources().getDimension(R.dimen.speech_volum_3);
        width4 = getResources().getDimension(R.dimen.speech_volum_4);
        barHeight = getResources().getDimension(R.dimen.speech_volum_height);
        borderSize = getResources().getDimension(R.dimen.speech_volum_border);
        cornerRadius = getResources().getDimension(R.dimen.speech_volum_radius);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#000000"));
        backgroundPaint.setAlpha((int) (0.3 * 255));
        borderRect = new RectF(0, 0, borderSize, borderSize);
        // Each gap is a third of a bar, so four bars and three gaps span exactly 5 * barHeight,
        // and top centers that span; borderSize 100 with barHeight 12 gives tops of 20, 36, 52 and
        // 68 and a last bottom of 80.
        float v = barHeight / 3;
        float top = (borderSize - barHeight * 5) / 2 + v * 0;
        float top2 = barHeight + top + v * 1;
        float top3 = barHeight + top2 + v * 1;
        float top4 = barHeight + top3 + v * 1;
        bar1Rect = new RectF((borderSize - width4) / 2, top, (borderSize + width4) / 2,
                top + barHeight);
        bar2Rect = new RectF((borderSize - width3) / 2, top2, (borderSize + width3) / 2,
                top2 + barHeight);
        bar3Rect = new RectF((borderSize - width2) / 2, top3, (borderSize + width2) / 2,
                top3 + barHeight);
        bar4Rect = new RectF((borderSize - width1) / 2, top4, (borderSize + width1) / 2,
                top4 + barHeight);
        // Ordered bottom-up: index 0 is the lowest bar (sized by width1) and index 3 the top one,
        // so filling by rising index fills from the bottom.
        bars = new RectF[4];
        bars[0] = bar4Rect;
        bars[1] = bar3Rect;
        bars[2] = bar2Rect;
        bars[3] = bar1Rect;
        for (int i = 0; i < 4; i++) {
            LogUtil.trace();
        }
        barPaint = new Paint();
        barPaint.setColor(Color.parseColor("#555555"));
        barPaint.setAlpha(255);
        activePaint = new Paint();
        activePaint.setColor(Color.parseColor("#1155ee"));
        activePaint.setAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, backgroundPaint);
        for (int i = 0; i < bars.length; i++) {
            canvas.drawRect(bars[i], barPaint);
        }
        LogUtil.trace();
        LogUtil.trace();
        float remain = volumeToPix;
        int index;
        // The number of whole bars lit is the integer 4 * volume / maxVolume, so volume 30 of 100
        // lights 1. remain drops by one bar height for each whole bar. Volume must stay within
        // 0..maxVolume or the index runs past the array.
        for (index = 0; index < 4 * volume / maxVolume; index++) {
            canvas.drawRect(bars[index], activePaint);
            remain -= barHeight;
        }
        LogUtil.trace();
        LogUtil.trace();
        // Leftover pixels light the lower part of the next bar: with barHeight 12, volume 30 of
        // 100 gives volumeToPix 14.4, so 2.4 px of bars[1] are filled up from its bottom edge.
        if (remain > 0 && index < 4) {
            canvas.drawRect(bars[index].left, bars[index].bottom - remain, bars[index].right,
                    bars[index].bottom, activePaint);
        }
        super.onDraw(canvas);
    }

    public void setMaxVolume(int size) {
        this.maxVolume = size;
    }

    public void setVolume(int i) {
        this.volume = i;
        volumeToPix = volume * 4 * barHeight / maxVolume;
        invalidate();
    }
}

/*
 * Draws five equal bars. While animating, a posted frame advances a phase every 80 ms and redraws,
 * and each bar's height follows a sine of the phase shifted by its index. When stopped, every bar
 * sits at a fifth of the height.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sohu.kuaizhan.wrapper.R;

/**
 * Bars that rise and fall while a recording runs, and stand still at a low level when it stops.
 */
public class CommAudioIndicator extends View {

    private static final int BARS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mAnimating;

    private float mPhase;

    /**
     * Each frame adds 0.6 to the phase, redraws and posts itself again 80 ms later, until
     * removeCallbacks stops the chain.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mPhase += 0.6f;
            invalidate();
            postDelayed(this, 80);
        }
    };

    public CommAudioIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.comm_bridge_color));
    }

    public void startAnimation() {
        // Stopping first means only one frame chain is ever posted; calling start twice would
        // otherwise double the speed.
        stopAnimation();
        mAnimating = true;
        post(mFrame);
    }

    public void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mFrame);
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into nine equal slots, five bars and four gaps: at 90 px wide, the
        // bars are 10 px wide and start at 0, 20, 40, 60 and 80.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // While animating, the level runs from 0.2 to 1.0 of the height, and adding i to the
            // phase puts the bars out of step; when stopped, it is fixed at 0.2.
            float level = !mAnimating ? 0.2f : 0.6f + 0.4f * (float) Math.sin(mPhase + i);
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), mPaint);
        }
    }
}

package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" icon of a music row: four bars that rise and fall while start() is in effect
 * and stand still after stop().
 */
public class VoicePlayingIcon extends View {

    private static final int BARS = 4;
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    // Moves the bars one step and draws again while playing.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                frame++;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VoicePlayingIcon(Context context) {
        this(context, null);
    }

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        if (!playing) {
            playing = true;
            post(tick);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(tick);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16 dp square unless the layout says otherwise.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float slot = w / (float) BARS;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BARS; i++) {
            // Each bar follows its own phase; standing still they are all at half height.
            float level = playing ? 0.3f + 0.7f * (float) Math.abs(Math.sin((frame + i * 3) * 0.45)) : 0.5f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - h * level, left + barWidth, bottom, paint);
        }
    }
}

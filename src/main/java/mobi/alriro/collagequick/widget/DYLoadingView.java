package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Buffering indicator of the players: two balls, red and cyan, that keep swapping places while
 * started; the one passing in front is drawn over the other.
 */
public class DYLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float fraction;

    public DYLoadingView(Context context) {
        this(context, null);
    }

    public DYLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(350);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    /** Starts the balls moving. */
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    /** Stops the balls where they are. */
    public void stop() {
        animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 4f, getHeight() / 2f) * 0.8f;
        float cy = getHeight() / 2f;
        float left = getWidth() / 2f - radius;
        float right = getWidth() / 2f + radius;
        // The red ball moves left to right while the cyan one moves back.
        float redX = left + (right - left) * fraction;
        float cyanX = right - (right - left) * fraction;
        boolean redInFront = fraction < 0.5f;
        drawBall(canvas, redInFront ? cyanX : redX, cy, radius, redInFront ? 0xFF00F0EA : 0xFFFF2C55);
        drawBall(canvas, redInFront ? redX : cyanX, cy, radius, redInFront ? 0xFFFF2C55 : 0xFF00F0EA);
    }

    private void drawBall(Canvas canvas, float cx, float cy, float radius, int color) {
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
    }
}

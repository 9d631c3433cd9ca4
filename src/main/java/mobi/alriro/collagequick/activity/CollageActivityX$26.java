/*
 * Animates the show or hide of the top bar, play view and animView by driving four ValueAnimators
 * by hand from wall-clock time instead of starting them. Each run reads the animators at the
 * elapsed time, copies their values into the three views' layout params and the top bar's alpha,
 * and then reposts itself through runInMainAndRepaint. Once the elapsed time reaches durationMs,
 * it writes the exact end margins, requests layout and fires the optional callback. The first run
 * fixes the start time, so every later run measures from that moment.
 */
package mobi.alriro.collagequick.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.collagequick.utils.CallBack;

class CollageActivityX$26 implements Runnable {
    /**
     * Set to the wall-clock time of the first run; -1 means the animation has not begun.
     */
    long startTime = -1;

    CollageActivityX$26(CollageActivityX $this, boolean z, long j, ValueAnimator valueAnimator, ValueAnimator valueAnimator2, ValueAnimator valueAnimator3, ValueAnimator valueAnimator4, LinearLayout.LayoutParams layoutParams, FrameLayout.LayoutParams layoutParams2, LinearLayout.LayoutParams layoutParams3, int i, int i2, int i3, CallBack callBack) {
        collageActivity = $this;
        isShow = z;
        durationMs = j;
        aViewAnimator = valueAnimator;
        topBarAnimator = valueAnimator2;
        topBarAlphaAnimator = valueAnimator3;
        playViewAnimator = valueAnimator4;
        playViewParams = layoutParams;
        aViewParams = layoutParams2;
        topBarParams = layoutParams3;
        finalEndLayoutTop = i;
        finalEndPlayViewBottom = i2;
        finalEndTopBarTop = i3;
        this.callBack = callBack;
    }

    public void run() {
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        View av =this.  collageActivity.animView;
        // With no animView this run returns without reposting, so the animation stops and the
        // callback is not reached.
        if (av == null) {
            return;
        }
        if (isShow) {
            if (av.getVisibility() != View.VISIBLE) {
                av.setVisibility(View.VISIBLE);
            }
        }

        // Elapsed time is capped at durationMs. For example, with a 300 ms duration and 450 ms
        // elapsed, every animator is set to 300, which sends this run into the finishing branch
        // below.
        double playTimeMs = Math.min(durationMs, currentTime - this.startTime);
        aViewAnimator.setCurrentPlayTime((long) playTimeMs);
        topBarAnimator.setCurrentPlayTime((long) playTimeMs);
        topBarAlphaAnimator.setCurrentPlayTime((long) playTimeMs);
        playViewAnimator.setCurrentPlayTime((long) playTimeMs);
        // The margin animators are cast to Integer and the alpha animator to Float, so they must
        // have been built with int and float values.
        playViewParams.bottomMargin = ((Integer) this.playViewAnimator.getAnimatedValue()).intValue();
        aViewParams.topMargin = ((Integer) this.aViewAnimator.getAnimatedValue()).intValue();
        topBarParams.topMargin = ((Integer) this.topBarAnimator.getAnimatedValue()).intValue();

        collageActivity.playView.setLayoutParams(playViewParams);
        av.setLayoutParams(aViewParams);
        
        collageActivity.topView.setLayoutParams(topBarParams);

        float alpha = ((Float) this.topBarAlphaAnimator.getAnimatedValue()).floatValue();
        collageActivity.topView.setAlpha(alpha);

        // Equality means finished, so a duration of 0 completes on the first run.
        if (playTimeMs < durationMs) {
            collageActivity.rootLayout.requestLayout();
            collageActivity.runInMainAndRepaint(this);
            return;
        }

        //确保最后位置完全正确
        aViewParams.topMargin = finalEndLayoutTop;
        playViewParams.bottomMargin = finalEndPlayViewBottom;
        topBarParams.topMargin = finalEndTopBarTop;
        
        collageActivity.playView.setLayoutParams(playViewParams);
        av.setLayoutParams(aViewParams);
        collageActivity.topView.setLayoutParams(topBarParams);
        
        collageActivity.rootLayout.requestLayout();
        // This second layout request is posted to playView's queue, so it runs after the current
        // call returns.
        collageActivity.playView.post(() -> {
            collageActivity.playView.requestLayout();
        });

        // The callback is optional and runs once, after the final margins are applied.
        if (callBack != null) {
            callBack.onCallBack();
        }
    }

    /**
     * Total animation length in milliseconds; the elapsed time is clamped to it.
     */
    final long durationMs;
    final ValueAnimator aViewAnimator;
    final ValueAnimator topBarAnimator;
    final ValueAnimator topBarAlphaAnimator;
    final ValueAnimator playViewAnimator;
    final LinearLayout.LayoutParams playViewParams;
    final FrameLayout.LayoutParams aViewParams;
    final LinearLayout.LayoutParams topBarParams;

    /**
     * Exact end margins applied when the animation finishes, overriding the last animated values.
     */
    final int finalEndLayoutTop;
    final int finalEndPlayViewBottom;
    final int finalEndTopBarTop;

    final CallBack callBack;
    /**
     * When true, animView is made visible on every run before it is moved.
     */
    final boolean isShow;
    final CollageActivityX collageActivity;
}

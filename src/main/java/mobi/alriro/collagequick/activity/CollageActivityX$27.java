/*
 * Drives one frame-by-frame show or hide animation of the pop panel. Each run measures elapsed
 * wall-clock time, moves four prepared ValueAnimators to that time, and copies their values into
 * three margins: the panel's top (animView), playView's bottom and topView's top. It also copies
 * the alpha value onto topView. While time remains, it reposts itself through runInMainAndRepaint,
 * so one instance keeps startTime across frames. On the last frame it writes the exact end
 * margins, calls the optional callback and then onPopShowHideFinished.
 */
package mobi.alriro.collagequick.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.collagequick.utils.CallBack;

class CollageActivityX$27
        implements Runnable {
    final CollageActivityX collageActivity;
    final boolean isShow;
    final long durationMs;
    final ValueAnimator aViewAnimator;
    final ValueAnimator topBarAnimator;
    final ValueAnimator topBarAlphaAnimator;
    final ValueAnimator playViewAnimator;
    final LinearLayout.LayoutParams playViewParams;
    final FrameLayout.LayoutParams aViewParams;
    final LinearLayout.LayoutParams topBarParams;
    final int finalEndLayoutTop;
    final int finalEndPlayViewBottom;
    final int finalEndTopBarTop;
    final CallBack callBack;
    /**
     * Set to -1 to mean not started; the first run replaces it with the clock, so elapsed time
     * counts from the first frame rather than from construction.
     */
    long startTime;

    CollageActivityX$27(CollageActivityX activity, boolean isShow, long durationMs, ValueAnimator aViewAnimator,
            ValueAnimator topBarAnimator, ValueAnimator topBarAlphaAnimator, ValueAnimator playViewAnimator, LinearLayout.LayoutParams playViewParams,
            FrameLayout.LayoutParams aViewParams, LinearLayout.LayoutParams topBarParams, int finalEndLayoutTop, int finalEndPlayViewBottom, int finalEndTopBarTop, CallBack callBack) {
        this.collageActivity = activity;
        this.isShow = isShow;
        this.durationMs = durationMs;
        this.aViewAnimator = aViewAnimator;
        this.topBarAnimator = topBarAnimator;
        this.topBarAlphaAnimator = topBarAlphaAnimator;
        this.playViewAnimator = playViewAnimator;
        this.playViewParams = playViewParams;
        this.aViewParams = aViewParams;
        this.topBarParams = topBarParams;
        this.finalEndLayoutTop = finalEndLayoutTop;
        this.finalEndPlayViewBottom = finalEndPlayViewBottom;
        this.finalEndTopBarTop = finalEndTopBarTop;
        this.callBack = callBack;
        this.startTime = -1L;
    }

    @Override
    public void run() {
        if (this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        }
        long time = System.currentTimeMillis();
        View view = this.collageActivity.animView;
        // If the panel view has been cleared, the animation ends at once through
        // onPopShowHideFinished, without end margins or the callback.
        if (view == null) {
            this.collageActivity.onPopShowHideFinished();
            return;
        }
        if (this.isShow && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        // Elapsed time is clamped so no animator gets a play time past its end. For example,
        // durationMs 300 with 340 ms elapsed gives 300, which also selects the finishing branch
        // below.
        time = Math.min(this.durationMs, time - this.startTime);
        this.aViewAnimator.setCurrentPlayTime(time);
        this.topBarAnimator.setCurrentPlayTime(time);
        this.topBarAlphaAnimator.setCurrentPlayTime(time);
        this.playViewAnimator.setCurrentPlayTime(time);
        // The casts require the margin animators to produce Integer values and the alpha animator
        // Float values; any other type throws ClassCastException here.
        this.playViewParams.bottomMargin = (Integer)this.playViewAnimator.getAnimatedValue();
        this.aViewParams.topMargin = (Integer)this.aViewAnimator.getAnimatedValue();
        this.topBarParams.topMargin = (Integer)this.topBarAnimator.getAnimatedValue();
        this.collageActivity.playView.setLayoutParams(this.playViewParams);
        view.setLayoutParams(this.aViewParams);
        this.collageActivity.topView.setLayoutParams(this.topBarParams);
        float alpha = ((Float)this.topBarAlphaAnimator.getAnimatedValue()).floatValue();
        this.collageActivity.topView.setAlpha(alpha);
        // Only a frame strictly before durationMs reposts this same Runnable; reaching durationMs
        // falls through, so the finishing steps run once.
        if (time < this.durationMs) {
            this.collageActivity.rootLayout.requestLayout();
            this.collageActivity.runInMainAndRepaint(this);
            return;
        }
        // The end margins come from the passed values rather than the animators' last output, so
        // the layout settles exactly on them.
        this.aViewParams.topMargin = this.finalEndLayoutTop;
        this.playViewParams.bottomMargin = this.finalEndPlayViewBottom;
        this.topBarParams.topMargin = this.finalEndTopBarTop;
        this.collageActivity.playView.setLayoutParams(this.playViewParams);
        view.setLayoutParams(this.aViewParams);
        this.collageActivity.topView.setLayoutParams(this.topBarParams);
        this.collageActivity.rootLayout.requestLayout();
        // A further requestLayout is posted to playView's queue, so it runs after the pass already
        // requested on rootLayout.
        this.collageActivity.playView.post(
                () -> this.collageActivity.playView.requestLayout());
        if (this.callBack != null) {
            this.callBack.onCallBack();
        }
        // Runs after the callback, matching the early-exit path, so the activity is told the
        // animation is over in both cases.
        this.collageActivity.onPopShowHideFinished();
    }
}

/*
 * Animates the pop panel's top margin and playView's bottom margin to new values frame by frame,
 * reposting itself until aDurationMs is reached. Each run first checks that popAnimSerial still
 * equals serial and that animView and layoutView are still aView. It also checks that the activity
 * is alive, so a newer animation, a panel swap or closing the screen quietly stops this loop. The
 * final frame writes endTop and endBottom and, when shrinking, sets the LayoutView content height
 * to targetUp before calling the callback.
 */
package mobi.alriro.collagequick.activity;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.widget.LayoutView;

class CollageActivityX$28
        implements Runnable {
    final CollageActivityX collageActivity;
    /**
     * Copy of the activity's popAnimSerial taken when this animation was created; a later mismatch
     * means another animation has taken over.
     */
    final int serial;
    final View aView;
    final long aDurationMs;
    final ValueAnimator topAnimator;
    final ValueAnimator bottomAnimator;
    final FrameLayout.LayoutParams aViewParams;
    final LinearLayout.LayoutParams playViewParams;
    final int endTop;
    final int endBottom;
    final boolean growing;
    final LayoutView aLayoutView;
    final int targetUp;
    final CallBack callBack;
    long startTime;

    CollageActivityX$28(CollageActivityX activity, int serial, View aView, long aDurationMs, ValueAnimator topAnimator,
            ValueAnimator bottomAnimator, FrameLayout.LayoutParams aViewParams, LinearLayout.LayoutParams playViewParams, int endTop, int endBottom, boolean growing, LayoutView aLayoutView, int targetUp, CallBack callBack) {
        this.collageActivity = activity;
        this.serial = serial;
        this.aView = aView;
        this.aDurationMs = aDurationMs;
        this.topAnimator = topAnimator;
        this.bottomAnimator = bottomAnimator;
        this.aViewParams = aViewParams;
        this.playViewParams = playViewParams;
        this.endTop = endTop;
        this.endBottom = endBottom;
        this.growing = growing;
        this.aLayoutView = aLayoutView;
        this.targetUp = targetUp;
        this.callBack = callBack;
        this.startTime = -1L;
    }

    @Override
    public void run() {
        // Stale runs return before any margin change and before the callback, so a superseded
        // animation never reports completion.
        if (this.serial != this.collageActivity.popAnimSerial) {
            return;
        }
        if (this.collageActivity.animView != this.aView) {
            return;
        }
        if (this.collageActivity.layoutView != this.aView) {
            return;
        }
        if (this.collageActivity.isFinishing() || this.collageActivity.isDestroyed()) {
            return;
        }
        if (this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        }
        // Clamped the same way as the show/hide animation. For example, aDurationMs 250 with 400
        // ms elapsed gives 250, and the final branch runs.
        long playTime = Math.min(this.aDurationMs, System.currentTimeMillis() - this.startTime);
        this.topAnimator.setCurrentPlayTime(playTime);
        this.bottomAnimator.setCurrentPlayTime(playTime);
        if (playTime < this.aDurationMs) {
            this.aViewParams.topMargin = (Integer)this.topAnimator.getAnimatedValue();
            this.playViewParams.bottomMargin = (Integer)this.bottomAnimator.getAnimatedValue();
            this.aView.setLayoutParams(this.aViewParams);
            this.collageActivity.playView.setLayoutParams(this.playViewParams);
            this.collageActivity.rootLayout.requestLayout();
            this.collageActivity.runInMainAndRepaint(this);
            return;
        }
        this.aViewParams.topMargin = this.endTop;
        this.playViewParams.bottomMargin = this.endBottom;
        this.aView.setLayoutParams(this.aViewParams);
        this.collageActivity.playView.setLayoutParams(this.playViewParams);
        // Only when growing is false does the content height change, and only after the end
        // margins are applied.
        if (!this.growing) {
            this.aLayoutView.setContentHeight(this.targetUp);
        }
        this.collageActivity.rootLayout.requestLayout();
        this.collageActivity.playView.post(
                () -> this.collageActivity.playView.requestLayout());
        if (this.callBack != null) {
            this.callBack.onCallBack();
        }
    }
}

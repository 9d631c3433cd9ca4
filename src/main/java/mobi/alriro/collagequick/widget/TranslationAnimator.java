/*
 * Animates a popup that slides up by 20 dp into its resting position while fading in, and reverses
 * this when dismissed. The constructor hides the view passed in, and initAnimator makes it visible
 * again while hiding targetView and recording the start and end offsets.
 */
package mobi.alriro.collagequick.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lxj.xpopup.animator.PopupAnimator;

import util.DensityUtils;

public class TranslationAnimator extends PopupAnimator {

    private int startY = 0;
    private int endY  = 0;
    private Context context;

    private View view;
    public TranslationAnimator(Context context, int duration, View view) {
        super();
        this.context=context;
        this.animationDuration=duration;
        this.view = view;
        view.setAlpha(0.0f);
    }

    @Override
    public void animateDismiss() {
        ObjectAnimator translation = ObjectAnimator.ofFloat(targetView, "translationY", endY,startY);
        ObjectAnimator alpha=ObjectAnimator.ofFloat(targetView, "alpha", 1.0f,0.0f);
        AnimatorSet animation=new AnimatorSet();
        animation.play(translation).with(alpha);
        // Dismissal runs at 80% of the show duration; for example, 300 ms gives 240 ms.
        animation.setDuration((long) (animationDuration*0.8));
        animation.start();
    }

    @Override
    public void animateShow() {
        ObjectAnimator translation = ObjectAnimator.ofFloat(targetView, "translationY", startY, endY);
        ObjectAnimator alpha=ObjectAnimator.ofFloat(targetView, "alpha", 0.0f, 1.0f);
        AnimatorSet animation=new AnimatorSet();
        animation.play(alpha).with(translation);
        animation.setDuration(animationDuration);
        animation.start();
    }

    @Override
    public void initAnimator() {
        view.setAlpha(1);
        targetView.setAlpha(0f);
        // The start point is 20 dp below the current translation, and the end point is the current
        // translation itself.
        startY=(int) (targetView.getTranslationY()+ DensityUtils.dp2px(context,20f));
        endY =(int) targetView.getTranslationY();
        Log.e("initAnimator","y="+targetView.getTranslationY()+"-------startY="+ startY +"-------endY="+ endY);
    }
}

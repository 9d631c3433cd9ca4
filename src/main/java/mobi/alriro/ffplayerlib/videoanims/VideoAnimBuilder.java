package mobi.alriro.ffplayerlib.videoanims;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Builds the animators that move a video part while it plays (the player sets their time from
 * the part's play time).
 */
public abstract class VideoAnimBuilder {

    protected List<Animator> animators = new ArrayList<>();

    /** Makes this builder's animators for the part. */
    public abstract void builder(VideoPart videoPart);

    /** Gives the animator the part's length, evenly paced, and attaches it to the part. */
    protected void setAnimaror(ObjectAnimator animator, VideoPart videoPart) {
        animator.setDuration(Math.max(1, Math.round(videoPart.getLengthInTime())));
        animator.setInterpolator(new LinearInterpolator());
        videoPart.addAnimator(animator);
    }

    public List<Animator> getAnimators() {
        return animators;
    }
}

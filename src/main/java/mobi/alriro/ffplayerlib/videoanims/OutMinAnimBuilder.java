/*
 * Builds an animator that grows the video part's crop scale from 1 by 0.05 per thousand units of
 * its length, then stores it.
 */
package mobi.alriro.ffplayerlib.videoanims;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.part.VideoPart;

public class OutMinAnimBuilder extends VideoAnimBuilder {

    @Override
    public void builder(VideoPart videoPart) {
        // A length of 4000 gives an end scale of 0.05 * 4 + 1 = 1.2.
        ObjectAnimator animator = ObjectAnimator.ofFloat(videoPart, "scaleCrop"
                , 1f, (float) (0.05f * (videoPart.getLengthInTime() / 1000d) + 1d)
        );

        setAnimaror(animator, videoPart);
        animators.add(animator);
    }



}

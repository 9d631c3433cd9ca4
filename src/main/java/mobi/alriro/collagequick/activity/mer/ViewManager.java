/*
 * Base for panel managers tied to a CollageActivityX. It keeps the activity and its DisposeTack
 * for subclasses, and gives them fade-in and fade-out helpers. Subclasses look up their views in
 * ini.
 */
package mobi.alriro.collagequick.activity.mer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;

public abstract class ViewManager {
    protected CollageActivityX popArt;
    protected DisposeTack disposeTack;

    public ViewManager(CollageActivityX popArt) {
        this.popArt = popArt;
        disposeTack = popArt.getDisposeTack();
    }

    public abstract ViewManager ini();

    /**
     * The view is set to GONE at once, but the animation attached to it still plays the fade. The
     * runnable runs when the animation ends, and it never runs for a null view.
     */
    protected void setFadeHideAnimToView(View view, Runnable runnable){
        if(view == null) return;
        Animation downAnim = AnimationUtils.loadAnimation(popArt, R.anim.hide_anim);
        downAnim.setInterpolator(new DecelerateInterpolator());
        view.clearAnimation();
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(runnable != null)
                    runnable.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(downAnim);
        view.setVisibility(View.GONE);
    }

    /**
     * Clears any running animation, so a fade-out that is still playing is cut short before the
     * fade-in.
     */
    protected void setFadeShowAnimToView(View view){
        if(view == null) return;
        Animation downAnim = AnimationUtils.loadAnimation(popArt, R.anim.show_anim);
        downAnim.setInterpolator(new DecelerateInterpolator());
        view.clearAnimation();
        view.setAnimation(downAnim);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Top inset in dp, read by ImageListFragment. It is public and not final, so other code can
     * change it.
     */
    public static int TOP_PADDING = 65;
}

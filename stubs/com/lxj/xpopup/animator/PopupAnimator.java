/*
 * Stand-in for XPopup's PopupAnimator (XPopup is served only by JitPack): the animation a popup
 * runs on its content view (targetView) when it shows and when it is dismissed.
 */
package com.lxj.xpopup.animator;

import android.view.View;

public abstract class PopupAnimator {
    // the popup's content view, set by the popup before initAnimator
    public View targetView;
    // show duration in ms
    public int animationDuration = 300;

    public PopupAnimator() {
    }

    // Puts targetView in its start state, once the popup is laid out.
    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}

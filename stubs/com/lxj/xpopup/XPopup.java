/*
 * Stand-in for XPopup's entry point (XPopup is served only by JitPack): XPopup.Builder collects a
 * popup's settings and hands them to the popup given to asCustom, which the caller then shows.
 */
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

public class XPopup {

    public static class Builder {
        private final Context context;
        private Boolean hasShadowBg;
        private Integer shadowBgColor;
        private Boolean dismissOnBackPressed;
        private Boolean dismissOnTouchOutside;
        private Boolean autoDismiss;
        private int offsetY;
        private int navigationBarColor;
        private View atView;
        private PopupAnimator customAnimator;
        private PopupAnimation popupAnimation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(Boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder shadowBgColor(int color) {
            this.shadowBgColor = color;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismiss) {
            this.dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            this.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder autoDismiss(Boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public Builder navigationBarColor(int color) {
            this.navigationBarColor = color;
            return this;
        }

        // The view an AttachPopupView sits next to.
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        public Builder customAnimator(PopupAnimator animator) {
            this.customAnimator = animator;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            this.popupAnimation = animation;
            return this;
        }

        // Gives the settings to the popup; the caller shows it.
        public BasePopupView asCustom(BasePopupView popupView) {
            if (hasShadowBg != null) popupView.hasShadowBg = hasShadowBg;
            if (shadowBgColor != null) popupView.shadowBgColor = shadowBgColor;
            if (dismissOnBackPressed != null) popupView.dismissOnBackPressed = dismissOnBackPressed;
            if (dismissOnTouchOutside != null) popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            if (autoDismiss != null) popupView.autoDismiss = autoDismiss;
            // Unlike XPopup, whose Builder hands the popup its whole settings object, this stub
            // copies the fields one by one. The Boolean settings are copied only when set, so the
            // popup keeps its own defaults. The offset, colour, anchor view and animations are
            // always copied, as 0 or null if never set.
            popupView.offsetY = offsetY;
            popupView.navigationBarColor = navigationBarColor;
            popupView.atView = atView;
            popupView.customAnimator = customAnimator;
            popupView.popupAnimation = popupAnimation;
            return popupView;
        }
    }
}

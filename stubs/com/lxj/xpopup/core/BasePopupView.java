/*
 * Stand-in for XPopup's BasePopupView (XPopup is served only by JitPack): a popup that shows its
 * layout (getImplLayoutId) in a full-screen, see-through dialog over the activity, optionally on a
 * shadow, with a show/dismiss animation. A tap outside the content or the back key cancels it when
 * allowed. Subclasses fill the layout in onCreate, which runs once, before the first show.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView extends FrameLayout {
    // the window the popup shows in; subclasses may set its dismiss and cancel listeners in onCreate
    protected Dialog dialog;
    // the inflated getImplLayoutId layout
    protected View contentView;

    // settings given by XPopup.Builder
    public boolean hasShadowBg = true;
    public int shadowBgColor = Color.parseColor("#7F000000");
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    // XPopup's built-in list popups close themselves after a pick; custom popups dismiss themselves
    public boolean autoDismiss = true;
    public int offsetY;
    public int navigationBarColor;
    public View atView;
    public PopupAnimator customAnimator;
    public PopupAnimation popupAnimation;

    private boolean created;

    public BasePopupView(@NonNull Context context) {
        super(context);
    }

    // Layout of the popup's content.
    protected int getImplLayoutId() {
        return 0;
    }

    // Runs once, after the content is inflated and the dialog exists.
    protected void onCreate() {
    }

    // Places the content once the popup is laid out; centred by default.
    protected void placeContent() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = android.view.Gravity.CENTER;
        params.topMargin = offsetY;
        contentView.setLayoutParams(params);
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (getImplLayoutId() != 0) {
                contentView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            } else {
                contentView = new FrameLayout(getContext());
            }
            contentView.setClickable(true);
            addView(contentView);
            // a tap on the shade around the content
            setOnClickListener(v -> {
                if (this.dismissOnTouchOutside) {
                    dialog.cancel();
                }
            });
            onCreate();
        }
        if (isShow()) {
            return this;
        }
        setBackgroundColor(hasShadowBg ? shadowBgColor : Color.TRANSPARENT);
        dialog.setCancelable(dismissOnBackPressed);
        Window window = dialog.getWindow();
        if (window != null && navigationBarColor != 0) {
            window.setNavigationBarColor(navigationBarColor);
        }
        dialog.show();
        post(() -> {
            placeContent();
            post(this::animateShow);
        });
        return this;
    }

    private void animateShow() {
        if (customAnimator != null) {
            customAnimator.targetView = contentView;
            customAnimator.initAnimator();
            customAnimator.animateShow();
        } else if (popupAnimation == PopupAnimation.ScaleAlphaFromCenter) {
            contentView.setScaleX(0.8f);
            contentView.setScaleY(0.8f);
            contentView.setAlpha(0f);
            contentView.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
        } else if (popupAnimation == PopupAnimation.ScrollAlphaFromBottom) {
            contentView.setTranslationY(contentView.getHeight());
            contentView.setAlpha(0f);
            contentView.animate().translationY(0).alpha(1f).setDuration(300).start();
        }
    }

    // Runs the dismiss animation, then closes the window.
    public void dismiss() {
        if (!isShow()) {
            return;
        }
        long duration = 0;
        if (customAnimator != null) {
            customAnimator.animateDismiss();
            duration = customAnimator.animationDuration;
        } else if (popupAnimation != null) {
            contentView.animate().alpha(0f).setDuration(200).start();
            duration = 200;
        }
        postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, duration);
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}

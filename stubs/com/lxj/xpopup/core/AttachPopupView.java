/*
 * Stand-in for XPopup's AttachPopupView (XPopup is served only by JitPack): a popup whose content
 * sits next to the view given with XPopup.Builder.atView: below it when there is room, else above
 * it, offsetY away, horizontally centred on it within the screen.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeContent() {
        if (atView == null) {
            super.placeContent();
            return;
        }
        int[] at = new int[2];
        atView.getLocationOnScreen(at);
        int[] self = new int[2];
        getLocationOnScreen(self);
        int top = at[1] - self[1];
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        int y = top + atView.getHeight() + offsetY;
        if (y + height > getHeight()) {
            y = Math.max(0, top - height - offsetY);
        }
        int x = at[0] - self[0] + atView.getWidth() / 2 - width / 2;
        x = Math.max(0, Math.min(x, getWidth() - width));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = x;
        params.topMargin = y;
        contentView.setLayoutParams(params);
    }
}

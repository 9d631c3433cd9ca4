package com.fentalix.giphy.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view helpers of the GIPHY screens.
 */
public class GiphyUtils {

    /** dp to pixels on this screen. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets a view's margins (in pixels, or in dp when isDp). */
    public static void setViewMargin(View view, boolean isDp, int left, int right, int top, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (isDp) {
            Context c = view.getContext();
            left = dip2px(c, left);
            right = dip2px(c, right);
            top = dip2px(c, top);
            bottom = dip2px(c, bottom);
        }
        lp.setMargins(left, top, right, bottom);
        view.setLayoutParams(lp);
    }
}

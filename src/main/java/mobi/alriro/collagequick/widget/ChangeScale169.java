/*
 * Resizes v, collageView and cov to maxWidth wide with a 16:9 height, editing their layout params
 * in place, then passes the new size to collageView.onLayoutChanged and asks cov to lay out again.
 * v's params must be RelativeLayout.LayoutParams and cov's FrameLayout.LayoutParams, or the casts
 * throw.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.CollageView;

public class ChangeScale169 implements ChangeScale {
    @Override
    public void operate(View v, int maxWidth, CollageView collageView, View cov) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        ViewGroup.LayoutParams viewParam = collageView.getLayoutParams();
        // Truncated toward zero: maxWidth 1080 gives 1080 * 9 / 16 = 607.5, so 607.
        int height = (int) (maxWidth * 9.0f / 16);
        params.width = maxWidth;
        viewParam.width = maxWidth;
        if (cov instanceof CollageOperationView) {
            CollageOperationView operationView = (CollageOperationView) cov;
            // When the operation view reports it cannot change scale, v and collageView stay
            // square at maxWidth, while cov and onLayoutChanged below still get the 16:9 height.
            if (!operationView.isCanChangeScale()) {
                params.height = maxWidth;
                viewParam.height = maxWidth;
            } else {
                params.height = height;
                viewParam.height = height;
            }
        } else {
            params.height = height;
            viewParam.height = height;
        }
        Log.e("ImageLayout  ", " ChangeScale169 " + "--------" + "maxWidth=" + maxWidth+ "---" + "height=" +
                params.height + "--- width=" + params.width);

        collageView.onLayoutChanged(2.35f, 1.31f, maxWidth, height);

        FrameLayout.LayoutParams covParam = (FrameLayout.LayoutParams) cov.getLayoutParams();
        covParam.width = maxWidth;
        covParam.height = height;
        cov.requestLayout();
    }
}

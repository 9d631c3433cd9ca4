/*
 * Resizes v, collageView and cov to maxWidth wide and 1.5 times as tall, editing their layout
 * params in place, then reports the size to collageView.onLayoutChanged and asks cov to lay out
 * again. v's params must be RelativeLayout.LayoutParams and cov's FrameLayout.LayoutParams, or the
 * casts throw.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.CollageView;

public class ChangeScale23 implements ChangeScale {
    @Override
    public void operate(View v, int maxWidth, CollageView collageView, View cov) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        ViewGroup.LayoutParams viewParam = collageView.getLayoutParams();
        float ratio = 3.0f / 2;
        // maxWidth 1080 gives 1080 * 1.5 = 1620; the cast truncates any fraction, so 1081 gives
        // 1621.
        int height = (int) (maxWidth * ratio);
        params.width = maxWidth;
        viewParam.width = maxWidth;
        if (cov instanceof CollageOperationView) {
            CollageOperationView operationView = (CollageOperationView) cov;
            // When the operation view reports it cannot change scale, v and collageView stay
            // square at maxWidth, while cov still gets the taller height.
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
        Log.e("ImageLayout  ", " ChangeScale23 " + "--------" + "maxWidth=" + maxWidth+ "---" + "height=" +
                params.height + "--- width=" + params.width);

        // Passes the computed 1.5 height even when v and collageView were kept square above.
        collageView.onLayoutChanged(1f, 1.5f,maxWidth,height);

        FrameLayout.LayoutParams covParam = (FrameLayout.LayoutParams) cov.getLayoutParams();
        covParam.width = maxWidth;
        covParam.height = height;
        cov.requestLayout();
    }
}

/*
 * Sets a square 1:1 size: v, collageView and cov all get width and height equal to maxWidth, with
 * their layout-param objects edited in place. v's params must be RelativeLayout.LayoutParams and
 * cov's FrameLayout.LayoutParams, or the casts throw. Only cov is asked to lay out again.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.lib.collage.CollageView;

public class ChangeScale11 implements ChangeScale {
    @Override
    public void operate(View v, int maxWidth, CollageView collageView, View cov) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        ViewGroup.LayoutParams viewParam = collageView.getLayoutParams();

        params.width = maxWidth;
        viewParam.width = maxWidth;
        params.height = maxWidth;
        viewParam.height = maxWidth;
        Log.e("ImageLayout  ", " ChangeScale11 " + "--------" + "maxWidth=" + maxWidth+ "---" + "height=" +
                params.height + "--- width=" + params.width);
        FrameLayout.LayoutParams covParam = (FrameLayout.LayoutParams) cov.getLayoutParams();
        covParam.width = maxWidth;
        covParam.height = maxWidth;


        cov.requestLayout();
    }
}

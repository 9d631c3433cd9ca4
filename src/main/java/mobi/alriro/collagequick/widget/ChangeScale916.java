/*
 * Sizes the container, collage and operation views to a tall frame of maxWidth by 1.7777778 times
 * maxWidth, so 1080 gives 1920. A CollageOperationView that cannot change scale leaves the
 * container and collage square, but the collage callback and the operation view still use the tall
 * height. Only the operation view requests a layout, and the other params are changed in place.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.CollageView;

public class ChangeScale916 implements ChangeScale {

    @Override
    public void operate(View view, int maxWidth, CollageView collageView, View collageOperationView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        ViewGroup.LayoutParams collageLayoutParams = collageView.getLayoutParams();
        layoutParams.width = maxWidth;
        collageLayoutParams.width = maxWidth;
        // The float product is cast to int, which truncates, so an odd width such as 1081 gives
        // 1921 rather than a rounded value.
        int height = (int) (1.7777778f * maxWidth);
        if (collageOperationView instanceof CollageOperationView) {
            if (!((CollageOperationView) collageOperationView).isCanChangeScale()) {
                layoutParams.height = maxWidth;
                collageLayoutParams.height = maxWidth;
            } else {
                layoutParams.height = height;
                collageLayoutParams.height = height;
            }
        } else {
            layoutParams.height = height;
            collageLayoutParams.height = height;
        }
        Log.e("ImageLayout  ", " ChangeScale916 --------maxWidth=" + maxWidth + "---height=" + layoutParams.height + "--- width=" + layoutParams.width);
        collageView.onLayoutChanged(1, 1.78f, maxWidth, height);
        FrameLayout.LayoutParams collageOperationLayoutParam = (FrameLayout.LayoutParams) collageOperationView.getLayoutParams();
        collageOperationLayoutParam.width = maxWidth;
        collageOperationLayoutParam.height = height;
        collageOperationView.requestLayout();
    }
}

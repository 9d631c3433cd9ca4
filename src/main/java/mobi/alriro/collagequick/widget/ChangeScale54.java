/*
 * Applies a landscape frame to the container, collage and operation views: width maxWidth and
 * height 0.8 times maxWidth, truncated, so 1080 gives 864. A CollageOperationView that cannot
 * change scale keeps the container and collage square. Unlike the other shapes, the collage
 * callback here runs on every path.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.CollageView;

public class ChangeScale54 implements ChangeScale {

    @Override
    public void operate(View view, int maxWidth, CollageView collageView, View collageOperationView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        ViewGroup.LayoutParams collageLayoutParams =  collageView.getLayoutParams();
        layoutParams.width = maxWidth;
        collageLayoutParams.width = maxWidth;
        int height = (int) (0.8f * maxWidth);
        if (collageOperationView instanceof CollageOperationView) {
            if (!((CollageOperationView) collageOperationView).isCanChangeScale()) {
                layoutParams.height = maxWidth;
                collageLayoutParams.height = maxWidth;
            } else {
                layoutParams.height = height;
                collageLayoutParams.height = height;
            }
        }else{
            layoutParams.height = height;
            collageLayoutParams.height = height;
        }
        Log.e("ImageLayout  ", " ChangeScale54 --------maxWidth=" + maxWidth + "---height=" + layoutParams.height + "--- width=" + layoutParams.width);

        // The callback runs after every branch and always passes the wide height, so for width
        // 1080 the collage receives 864 even when its own layout params were left square.
        collageView.onLayoutChanged(1.51f, 1.21f, maxWidth, height);
        // The operation view must sit in a FrameLayout, otherwise this cast throws
        // ClassCastException.
        FrameLayout.LayoutParams collageOperationLayoutParam = (FrameLayout.LayoutParams) collageOperationView.getLayoutParams();
        collageOperationLayoutParam.width = maxWidth;
        collageOperationLayoutParam.height = height;
        collageOperationView.requestLayout();
    }
}

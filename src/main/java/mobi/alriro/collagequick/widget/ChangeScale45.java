/*
 * Resizes a container view, the collage view and the operation view to a portrait frame of
 * maxWidth by 1.25 times maxWidth, so 1080 becomes 1080 by 1350. If the operation view is a
 * CollageOperationView that reports it cannot change scale, the container and collage stay square
 * while the operation view still gets the taller height. Only the operation view is asked to lay
 * out again.
 */
package mobi.alriro.collagequick.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.CollageView;

public class ChangeScale45 implements ChangeScale {

    @Override
    public void operate(View view, int maxWidth, CollageView collageView, View collageOperationView) {
        // The container must sit in a RelativeLayout, otherwise this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        ViewGroup.LayoutParams collageLayoutParams = collageView.getLayoutParams();
        layoutParams.width = maxWidth;
        collageLayoutParams.width = maxWidth;
        int height = (int) (1.25f * maxWidth);
        // The collage callback runs only inside this branch, so a plain operation view gets its
        // new size with no onLayoutChanged call.
        if (collageOperationView instanceof CollageOperationView) {
            if (!((CollageOperationView) collageOperationView).isCanChangeScale()) {
                layoutParams.height = maxWidth;
                collageLayoutParams.height = maxWidth;
                collageView.onLayoutChanged(1.25f, 1, maxWidth, height);
            } else {
                layoutParams.height = height;
                collageLayoutParams.height = height;
                collageView.onLayoutChanged(1, 1.25f, maxWidth, height);
            }
        }else{
            layoutParams.height = height;
            collageLayoutParams.height = height;
        }
        Log.e("ImageLayout  ", " ChangeScale45 --------maxWidth=" + maxWidth + "---height=" + layoutParams.height + "--- width=" + layoutParams.width);

        FrameLayout.LayoutParams collageOperationLayoutParam = (FrameLayout.LayoutParams) collageOperationView.getLayoutParams();
        collageOperationLayoutParam.width = maxWidth;
        collageOperationLayoutParam.height = height;
        collageOperationView.requestLayout();
    }
}

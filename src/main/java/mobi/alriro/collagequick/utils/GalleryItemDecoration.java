/*
 * Spaces a horizontal gallery by setting each item's layout margins. The first item gets no left
 * margin, the last gets a right margin of mLeftPageVisibleWidth, and the others get mPageMargin.
 * That right-margin width is computed once, on the first call, from the screen width less 110 dp,
 * halved.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

public class GalleryItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * item的左右边距
     */
    private int mPageMargin = 0;
    /**
     * 左边page可见的宽度
     */
    private int mLeftPageVisibleWidth;
    private int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 125 dp at density 3 gives
        // 375.5, which becomes 375. It uses the system display metrics.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(mLeftPageVisibleWidth == 0){
            mLeftPageVisibleWidth = (DensityUtils.px2dip(view.getContext(), getScreenWidth(view.getContext()) - DensityUtils.dip2px(view.getContext(), 110f))) / 2;
        }
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        int left = 0 == position ? dpToPx(0) : dpToPx(mPageMargin);
        int right = position == itemCount - 1 ? dpToPx(mLeftPageVisibleWidth) : dpToPx(mPageMargin);
        // Changes the view's own margins rather than outRect, which is left to the base class.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(left, 0, right, 0);
        view.setLayoutParams(layoutParams);
        super.getItemOffsets(outRect, view, parent, state);
    }
}

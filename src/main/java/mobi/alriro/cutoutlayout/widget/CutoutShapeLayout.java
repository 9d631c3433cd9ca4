package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.cutoutlayout.res.ShapeManager;
import mobi.alriro.lib.resource.WBRes;

/**
 * Strip of cutout shapes (ShapeManager's icons) shown under the crop view; tapping one tells the
 * listener its index and resource.
 */
public class CutoutShapeLayout extends FrameLayout {

    /** Hears which shape was tapped. */
    public interface OnShapeItemClickListener {
        void onShapeItemClick(View view, int materialIndex, WBRes shape);
    }

    private OnShapeItemClickListener listener;

    public CutoutShapeLayout(Context context) {
        super(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        int pad = size / 8;
        ShapeManager manager = ShapeManager.getInstance(context);
        for (int i = 0; i < manager.getCount(); i++) {
            WBRes res = manager.getRes(i);
            ImageView icon = new ImageView(context);
            icon.setPadding(pad, pad, pad, pad);
            icon.setImageBitmap(res.getIconBitmap());
            final int index = i;
            icon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShapeItemClick(v, index, res);
                }
            });
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM));
    }

    public void setOnShapeItemClickListener(OnShapeItemClickListener listener) {
        this.listener = listener;
    }
}

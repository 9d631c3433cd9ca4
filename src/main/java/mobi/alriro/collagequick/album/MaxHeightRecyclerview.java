package mobi.alriro.collagequick.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The folder list of the pickers: a RecyclerView that grows with its content up to three fifths
 * of the screen's height, then scrolls.
 */
public class MaxHeightRecyclerview extends RecyclerView {

    private final int maxHeight;

    public MaxHeightRecyclerview(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerview(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxHeight = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

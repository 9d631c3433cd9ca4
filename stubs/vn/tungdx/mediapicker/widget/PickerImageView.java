/*
 * Stand-in for the tungdx media picker's PickerImageView (a library module no registry serves): a
 * square thumbnail that, once selected, is shaded and framed so the pick shows.
 */
package vn.tungdx.mediapicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PickerImageView extends AppCompatImageView {
    private final Paint shade = new Paint();
    private final Paint frame = new Paint();

    public PickerImageView(Context context) {
        this(context, null);
    }

    public PickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.parseColor("#66000000"));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    // As high as it is wide.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), shade);
            canvas.drawRect(0, 0, getWidth(), getHeight(), frame);
        }
    }
}

package mobi.alriro.lib.sysbackground.widget.pointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small triangle that marks the centred (selected) item of a gallery, pointing down at it
 * from above or up at it from below. While its state is unused it is drawn as an outline only.
 */
public class GalleryPointerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemWidth;
    private int itemHeight;
    private boolean pointToBottom;
    private boolean isUsed = true;

    public GalleryPointerView(Context context) {
        this(context, null);
    }

    public GalleryPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Item size in dp; the triangle is a third of the item width wide. */
    public void setItemSize(int itemWidth, int itemHeight) {
        float density = getResources().getDisplayMetrics().density;
        this.itemWidth = (int) (itemWidth * density);
        this.itemHeight = (int) (itemHeight * density);
        invalidate();
    }

    public void setPointToBottom(boolean pointToBottom) {
        this.pointToBottom = pointToBottom;
        invalidate();
    }

    public void setTriangleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTriangleState(boolean isUsed) {
        this.isUsed = isUsed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.max(itemWidth, 3 * paint.getStrokeWidth()) / 3f;
        float cx = getWidth() / 2f;
        Path path = new Path();
        if (pointToBottom) {
            float top = Math.max(0, getHeight() - itemHeight - size);
            path.moveTo(cx - size / 2, top);
            path.lineTo(cx + size / 2, top);
            path.lineTo(cx, top + size / 2);
        } else {
            float bottom = Math.min(getHeight(), itemHeight + size);
            path.moveTo(cx - size / 2, bottom);
            path.lineTo(cx + size / 2, bottom);
            path.lineTo(cx, bottom - size / 2);
        }
        path.close();
        paint.setStyle(isUsed ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}

package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view of the thumbnail lists (styles, slides, magazines) whose picture is cut to a
 * rounded rectangle of the clip radius once clipping is switched on.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float clipRadius;
    private boolean clipOutLines;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius of the clip, in pixels. */
    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
        invalidate();
    }

    /** Whether the picture is cut to the rounded outline. */
    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipOutLines && clipRadius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, clipRadius, clipRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}

package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the home bottom list that draws its image with rounded corners when its manager
 * asks for round items (setRound), and square otherwise.
 */
public class XCRoundRectImageView extends AppCompatImageView {

    private boolean round;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the corners are rounded (by a tenth of the smaller side). */
    public void setRound(boolean round) {
        if (this.round != round) {
            this.round = round;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!round) {
            super.onDraw(canvas);
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

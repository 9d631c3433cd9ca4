package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell cut to one or more shapes: each shape is scaled to fit the cell (keeping its
 * proportions) and placed by its gravity; the photo shows only inside the shapes.
 */
public class ShapePathImageLayout extends ImageLayout {

    protected final List<ShapeMaskHolder> maskHolders = new ArrayList<>();
    private float layoutRound;

    public ShapePathImageLayout(Context context) {
        super(context);
    }

    public void addMaskHolder(ShapeMaskHolder holder) {
        maskHolders.add(holder);
    }

    /** The name the app's layout builder adds a shape under. */
    public void addPathLayoutHelper(ShapeMaskHolder holder) {
        addMaskHolder(holder);
    }

    /** The shapes placed in the cell, relative to the cell's top-left. */
    public Path getDrawPath() {
        Path out = new Path();
        RectF show = new RectF();
        getShowLocationRect(show);
        int w = Math.round(show.width());
        int h = Math.round(show.height());
        for (ShapeMaskHolder holder : maskHolders) {
            Path shape = holder.getShapePath();
            if (shape == null || shape.isEmpty()) continue;
            RectF b = new RectF();
            shape.computeBounds(b, true);
            if (b.width() <= 0 || b.height() <= 0) continue;
            float s = Math.min(w / b.width(), h / b.height());
            int sw = Math.round(b.width() * s);
            int sh = Math.round(b.height() * s);
            Rect place = new Rect();
            Gravity.apply(holder.getShapeGravity() == Gravity.NO_GRAVITY ? Gravity.CENTER : holder.getShapeGravity(),
                    sw, sh, new Rect(0, 0, w, h), place);
            Matrix m = new Matrix();
            m.setTranslate(-b.left, -b.top);
            m.postScale(s, s);
            m.postTranslate(place.left, place.top);
            Path placed = new Path();
            shape.transform(m, placed);
            out.addPath(placed);
        }
        return out;
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clip = getDrawPath();
        if (getLayoutDraw() != null || clip.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

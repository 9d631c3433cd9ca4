package mobi.alriro.collagequick.scrap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;

/**
 * Thumbnail of a scrapbook template in the template strip: the outline of each photo frame, each
 * turned by its own angle, in the selected colour when chosen.
 */
public class ScrapThumbView extends View {

    private final List<RectF> cells = new ArrayList<>();
    private final List<Float> rotations = new ArrayList<>();
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth;
    private String templateName;

    public ScrapThumbView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a frame, in the thumbnail's pixels, turned by rotation degrees about its centre. */
    public void addCell(RectF rect, float rotation) {
        cells.add(rect);
        rotations.add(rotation);
    }

    /** Joins the frames into the outline drawn; call after the template is parsed. */
    public void buildPath() {
        Path built = new Path();
        Matrix matrix = new Matrix();
        for (int i = 0; i < cells.size(); i++) {
            RectF rect = cells.get(i);
            Path cell = new Path();
            cell.addRect(rect, Path.Direction.CW);
            matrix.setRotate(rotations.get(i), rect.centerX(), rect.centerY());
            cell.transform(matrix);
            built.addPath(cell);
        }
        // A stroke is centred on its path: shifting by half its width keeps it inside the view.
        built.offset(strokeWidth / 2f, strokeWidth / 2f);
        synchronized (path) {
            path.set(built);
        }
        postInvalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
        setContentDescription(templateName);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(isSelected() ? R.color.thumb_layout_selected_color : R.color.thumb_layout_color));
        synchronized (path) {
            canvas.drawPath(path, paint);
        }
    }
}

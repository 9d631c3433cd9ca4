/*
 * Draws a stroked rectangle over the selected cell's shown place. Selecting a cell copies that
 * place into locationRect, and onDraw draws nothing while no cell is selected.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * The frame drawn around the selected cell.
 */
public class SelectedLayout extends View {

    private ImageLayout selectedImageLayout;
    /** The collage model the frame belongs to. */
    private Object layoutPuzzle;
    /**
     * The frame keeps its own copy of the place, so setLocationRect can move it without touching
     * the cell.
     */
    private final RectF locationRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectedLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setLayoutPuzzle(Object layoutPuzzle) {
        this.layoutPuzzle = layoutPuzzle;
    }

    public ImageLayout getSelectedImageLayout() {
        return selectedImageLayout;
    }

    /** Frames the cell (null: none selected). */
    public void setSelectedImageLayout(ImageLayout layout) {
        this.selectedImageLayout = layout;
        // The cell's place is read only here, so if the cell moves later the frame stays put until
        // this or setLocationRect is called again.
        if (layout != null) {
            RectF r = new RectF();
            layout.getShowLocationRect(r);
            setLocationRect(r);
        } else {
            // The old rect is kept, but onDraw skips it while selectedImageLayout is null.
            invalidate();
        }
    }

    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedImageLayout == null) return;
        // The stroke is centred on the path, so the rect is inset by half its width to keep the
        // line inside the cell; a 4 dp stroke at density 3 is 12 px, so each side moves in by 6
        // px.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(locationRect.left + half, locationRect.top + half,
                locationRect.right - half, locationRect.bottom - half, paint);
    }
}

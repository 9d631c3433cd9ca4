package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import mobi.alriro.lib.collage.core.ControlLayoutBase;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;

/**
 * The hint layer over a collage: a small bar drawn on the middle of each divider the user can
 * drag. In the ALL state every divider shows one; in the SINGLE state only the dividers bound to
 * the selected cell do, and only while the controls are visible.
 */
public class HintControlLayout extends View {

    /** Which dividers carry a hint. */
    public enum HintState {
        ALL, SINGLE
    }

    private final LayoutPuzzle layoutPuzzle;
    private HintState hintState = HintState.ALL;
    private int controlVisibility = View.VISIBLE;
    private ImageLayout imageLayout;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barLength;
    private final float barWidth;

    public HintControlLayout(Context context, LayoutPuzzle layoutPuzzle) {
        super(context);
        this.layoutPuzzle = layoutPuzzle;
        float density = context.getResources().getDisplayMetrics().density;
        barLength = 24 * density;
        barWidth = 6 * density;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, 0, 0x66000000);
    }

    public void setHintControlState(HintState hintState) {
        this.hintState = hintState;
        invalidate();
    }

    public void setControlVisibility(int visibility) {
        this.controlVisibility = visibility;
        invalidate();
    }

    /** The selected cell whose dividers the SINGLE state shows. */
    public void setImageLayout(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
        invalidate();
    }

    /**
     * The hints are drawn on the dividers' current places, which the collage view has already
     * scaled, so scaling only redraws them.
     */
    public void scaleHorizontal(float scale) {
        invalidate();
    }

    public void scaleVertical(float scale) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layoutPuzzle == null) {
            return;
        }
        if (hintState == HintState.SINGLE && (controlVisibility != View.VISIBLE || imageLayout == null)) {
            return;
        }
        RectF rect = new RectF();
        for (ControlLayoutBase control : layoutPuzzle.getHorControls()) {
            if (shows(control)) {
                control.getLocationRect(rect);
                canvas.drawRoundRect(new RectF(rect.centerX() - barLength / 2, rect.centerY() - barWidth / 2,
                        rect.centerX() + barLength / 2, rect.centerY() + barWidth / 2), barWidth / 2, barWidth / 2, paint);
            }
        }
        for (ControlLayoutBase control : layoutPuzzle.getVerControls()) {
            if (shows(control)) {
                control.getLocationRect(rect);
                canvas.drawRoundRect(new RectF(rect.centerX() - barWidth / 2, rect.centerY() - barLength / 2,
                        rect.centerX() + barWidth / 2, rect.centerY() + barLength / 2), barWidth / 2, barWidth / 2, paint);
            }
        }
    }

    /** Whether the divider carries a hint in the current state. */
    private boolean shows(ControlLayoutBase control) {
        if (hintState == HintState.ALL) {
            return true;
        }
        return control.getTopLayouts().contains(imageLayout) || control.getBottomLayouts().contains(imageLayout)
                || control.getLeftLayouts().contains(imageLayout) || control.getRightLayouts().contains(imageLayout);
    }
}

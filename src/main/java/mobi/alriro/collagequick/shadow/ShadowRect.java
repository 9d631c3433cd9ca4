package mobi.alriro.collagequick.shadow;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Shadow of a (rounded) rectangle: two copies of the rectangle in the shadow colour, each moved
 * down by its offset and blurred by its radius. Needs a software canvas for the blur.
 */
public class ShadowRect implements Shadow {

    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF rect = new RectF();
    protected ZDepthParam param;
    private float roundSize;
    private int shadowColor = Color.BLACK;

    /** Corner radius in pixels (0 = sharp corners). */
    public void setRoundSize(float roundSize) {
        this.roundSize = roundSize;
    }

    /** Colour of the shadow; its alpha comes from the depth settings. */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    @Override
    public void setParameter(ZDepthParam param, int left, int top, int right, int bottom) {
        this.param = param;
        rect.set(left, top, right, bottom);
        setLayer(topPaint, param.mAlphaTopShadow, param.mBlurTopShadowPx);
        setLayer(bottomPaint, param.mAlphaBottomShadow, param.mBlurBottomShadowPx);
    }

    private void setLayer(Paint paint, int alpha, float blur) {
        paint.setColor(Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (param == null) {
            return;
        }
        drawLayer(canvas, param.mOffsetYTopShadowPx, topPaint);
        drawLayer(canvas, param.mOffsetYBottomShadowPx, bottomPaint);
    }

    /** Draws the shape once, moved down by offsetY. */
    protected void drawLayer(Canvas canvas, float offsetY, Paint paint) {
        canvas.save();
        canvas.translate(0, offsetY);
        canvas.drawRoundRect(rect, roundSize, roundSize, paint);
        canvas.restore();
    }
}

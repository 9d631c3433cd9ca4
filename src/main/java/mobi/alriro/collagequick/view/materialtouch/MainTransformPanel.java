/*
 * Base transform panel that draws a dashed rounded frame around the selected material, edge
 * reference lines, and fade-and-shrink show and hide animations. onInit builds the paints and dp
 * sizes and multiplies several of them by strokeScale. Because of that, setStrokeScale only
 * affects sizes computed in a later onInit. updateTransformPanel rebuilds path from screenShape,
 * rotated to the shape and scaled by animScale. The animations change animScale and the frame's
 * alpha frame by frame through MyMaterialTouchView.runInMainAndRepaint. Touch handling records
 * moves and reports them to PanelPostMovedListener when the finger lifts.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import mobi.alriro.collagequick.activity.BaseProjectX;

import util.DensityUtils;

public abstract class MainTransformPanel extends TransformPanel implements PanelScaleStroke, SetPanelPostMoved {

    protected Paint interiorPaint;
    protected Paint linePaint;
    protected float round;
    protected float padding;
    protected float animSize;
    /**
     * Scale applied to the frame about its center. It is 1 at rest and starts above 1 during the
     * show animation.
     */
    protected float animScale = 1.2F;

    //控制点大小
    protected float touchTestSize;

    protected Context context;
    protected BaseProjectX projectX;
    protected Path path;

    /**
     * Set in onInit only when touchView is a MyMaterialTouchView; both animations schedule their
     * frames through it.
     */
    private MyMaterialTouchView myTouchView;

    //关闭动画（默认开启）
    private boolean isEnableAnim = true;


    /**
     * Damped value from setStrokeScale that multiplies round, padding and the line sizes in
     * onInit.
     */
    protected float strokeScale = 1f;

    //画参考线需要的数据
    protected float lineHeight;
    protected float lineWidth;

    /**
     * Reference line endpoints, recomputed from playRect on every drawReferenceLine call.
     */
    private float topStartX;
    private float topStartY;
    private float topStopX;
    private float topStopY;
    private float bottomStartX;
    private float bottomStartY;
    private float bottomStopX;
    private float bottomStopY;
    private float leftStartX;
    private float leftStartY;
    private float leftStopX;
    private float leftStopY;
    private float rightStartX;
    private float rightStartY;
    private float rightStopX;
    private float rightStopY;
    protected float width;
    protected float height;

    private float fullLine;
    private float dottedLine;

    private PanelPostMovedListener panelPostMovedListener;
    /**
     * Set by any ACTION_MOVE and cleared on ACTION_UP, so it marks a drag within the current
     * touch.
     */
    protected boolean isMoved;

    public MainTransformPanel(BaseProjectX projectX) {
        super();
        this.projectX = projectX;
    }

    @Override
    protected void onInit() {
        super.onInit();
        context = touchView.getContext();
        // The dash pattern draws 5 dp on and 5 dp off.
        fullLine = DensityUtils.dip2px(context, 5);
        dottedLine = DensityUtils.dip2px(context, 5);
        interiorPaint = new Paint();
        interiorPaint.setStyle(Paint.Style.STROKE);

        interiorPaint.setStrokeWidth(DensityUtils.dip2px(context, 2));
        interiorPaint.setColor(Color.parseColor("#AFAFAF"));
        interiorPaint.setAntiAlias(true);
        // The frame starts fully transparent and only becomes visible when animShowPanel raises
        // its alpha.
        interiorPaint.setAlpha(0);
        interiorPaint.setPathEffect(new DashPathEffect(new float[]{fullLine, dottedLine, fullLine, dottedLine}, 0));

        path = new Path();

        round = DensityUtils.dip2px(context, 9) * strokeScale;
        padding = DensityUtils.dip2px(context, 4) * strokeScale;
        animSize = DensityUtils.dip2px(context, 10);
        touchTestSize = DensityUtils.dip2px(context, 11);

        if (touchView instanceof MyMaterialTouchView)
            myTouchView = (MyMaterialTouchView) touchView;

        lineWidth = DensityUtils.dip2px(context, 2) * strokeScale;
        lineHeight = DensityUtils.dip2px(context, 40) * strokeScale;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dip2px(context, 2) * strokeScale);
        linePaint.setColor(Color.parseColor("#B6FA2D"));
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onReferenceLineChange(OrientationEnum orientation) {
        // Stored for drawReferenceLine, which picks which pairs of lines to draw from it.
        this.orientationEnum = orientation;
    }

    @Override
    public void drawBorderInterior(Canvas canvas) {
    }

    @Override
    public void drawBorderExterior(Canvas canvas) {
        canvas.drawPath(path, interiorPaint);
    }

    /**
     * 画参考线。
     *
     * @param canvas 画布
     */
    @Override
    protected void drawReferenceLine(Canvas canvas) {
        // Each line runs lineHeight inward from the midpoint of one edge. With playRect (0, 0,
        // 1080, 1920) and lineHeight 120, the top line runs at x 540 from y 0 to 120, and the
        // right line at y 960 from x 960 to 1080.
        topStartX = (playRect.right + playRect.left) / 2f;
        topStartY = playRect.top;
        topStopX = topStartX;
        topStopY = topStartY + lineHeight;

        bottomStartX = (playRect.right + playRect.left) / 2f;
        bottomStartY = playRect.bottom;
        bottomStopX = bottomStartX;
        bottomStopY = bottomStartY - lineHeight;


        leftStartX = playRect.left;
        leftStartY = (playRect.bottom + playRect.top) / 2f;
        leftStopX = leftStartX + lineHeight;
        leftStopY = leftStartY;

        rightStartX = playRect.right - lineHeight;
        rightStartY = (playRect.bottom + playRect.top) / 2f;
        rightStopX = playRect.right;
        rightStopY = rightStartY;

        // Any other orientation value draws no lines.
        if (orientationEnum == OrientationEnum.HORIZONTAL_AND_VERTICAL) {
            drawHorizontalReferenceLine(canvas);
            drawVerticalReferenceLine(canvas);
        } else if (orientationEnum == OrientationEnum.HORIZONTAL) {
            drawHorizontalReferenceLine(canvas);
        } else if (orientationEnum == OrientationEnum.VERTICAL) {
            drawVerticalReferenceLine(canvas);

        }
    }

    /**
     * 画垂直参考线。
     *
     * @param canvas 画布
     */
    protected void drawVerticalReferenceLine(Canvas canvas) {
        canvas.drawLine(topStartX, topStartY, topStopX, topStopY, linePaint);
        canvas.drawLine(bottomStartX, bottomStartY, bottomStopX, bottomStopY, linePaint);
    }

    /**
     * 画水平参考线。
     *
     * @param canvas 画布
     */
    protected void drawHorizontalReferenceLine(Canvas canvas) {
        canvas.drawLine(leftStartX, leftStartY, leftStopX, leftStopY, linePaint);
        canvas.drawLine(rightStartX, rightStartY, rightStopX, rightStopY, linePaint);
    }

    public void animShowPanel() {
        // With animation disabled, the panel jumps straight to its final state: opaque frame and
        // scale 1.
        if (!isEnableAnim) {
            interiorPaint.setAlpha(255);
            animScale = 1;
            updateTransformPanel();
            return;
        }
        float maxSize = Math.max(screenShape.getShapeWidth(), screenShape.getShapeHeight());

        //比例缩小到原来
        float animSrcSize = maxSize + animSize;
        // The start scale enlarges the frame by animSize. With maxSize 500 and animSize 30 it is
        // 530 / 500 = 1.06, easing down to 1 over 300 ms while alpha rises from 0 to 255.
        double from = animSrcSize / maxSize;
        interiorPaint.setAlpha(0);
        myTouchView.runInMainAndRepaint(new Runnable() {
            final long duration = 300;
            long startTime = -1;

            @Override
            public void run() {
                // The clock starts on the first frame rather than at creation, so a delayed first
                // frame does not skip the animation.
                if (startTime == -1)
                    startTime = System.currentTimeMillis();
                double time = System.currentTimeMillis() - startTime;
                // Clamping makes the last frame land exactly on the end values.
                time = Math.min(duration, time);
                float alpha = (float) easeOut(time, 0, 255, duration);
                animScale = (float) (from - easeOut(time, 0, from - 1, duration));
                updateTransformPanel();
                interiorPaint.setAlpha((int) alpha);

                // The runnable reschedules itself until the duration has passed, then fixes the
                // exact end state.
                if (time < duration) {
                    myTouchView.runInMainAndRepaint(this);
                } else {
                    //结束动画
                    interiorPaint.setAlpha(255);
                    animScale = 1;
                    updateTransformPanel();
                }
            }
        });
    }

    /**
     * Cubic ease-out from b to b + c over d: c * ((t/d - 1)^3 + 1) + b. At t = 150 of 300 with c =
     * 255, this gives 255 * (1 - 0.125) = 223.
     */
    public double easeOut(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    public void animHidePanel() {
        if (!isEnableAnim) {
            return;
        }
        myTouchView.runInMainAndRepaint(new Runnable() {
            final long duration = 150;
            long startTime = -1;

            @Override
            public void run() {
                if (startTime == -1)
                    startTime = System.currentTimeMillis();
                double time = System.currentTimeMillis() - startTime;
                time = Math.min(duration, time);
                // Alpha falls from 255 to 0 over 150 ms. After the last frame, the touch view is
                // asked to remove this panel.
                int alpha = (int) (255 - easeOut(time, 0, 255, duration));
                interiorPaint.setAlpha(alpha);
                if (time < duration) {
                    myTouchView.runInMainAndRepaint(this);
                } else {
                    myTouchView.delHideAnimPanel(MainTransformPanel.this);
                }
            }
        });
    }

    @Override
    protected Path getShowPanelPath() {
        return path;
    }

    @Override
    protected void updateTransformPanel() {
        // A material without a parent gets no frame update.
        if (selectMaterial.getParent() == null) {
            return;
        }
        super.updateTransformPanel();

        //画面板背景方框
        if (path != null) {
            path.reset();
        } else {
            return;
        }
        Vertex2d vec = screenShape.getCenterPoint();
        float px = vec.getX();
        float py = vec.getY();
        // The half-extents are padded so the frame sits just outside the shape.
        float halfWidth = screenShape.getShapeWidth() / 2 + padding;
        float halfHeight = screenShape.getShapeHeight() / 2 + padding;
        RectF rectF = new RectF(px - halfWidth, py - halfHeight, px + halfWidth, py + halfHeight);
        //方框
        path.addRoundRect(rectF, round, round, Path.Direction.CCW);
        //矩阵动画
        Matrix matrix = new Matrix();


        float rotate = screenShape.getRotate();
        // The rectangle is built axis-aligned, then rotated to the shape's angle and scaled by
        // animScale, both about the shape's center.
        matrix.postRotate(rotate, px, py);
        matrix.postScale(animScale, animScale, vec.getX(), vec.getY());

        path.transform(matrix);
        path.close();

    }

    @Override
    protected void iniShapeCanvasRect() {
        // The frame is rebuilt whenever the canvas rect is set up, so it matches the new geometry.
        super.iniShapeCanvasRect();
        updateTransformPanel();
    }

    @Override
    public void setStrokeScale(float scale) {
        // A zero scale is treated as 1 to avoid collapsing every size.
        if (scale == 0) {
            scale = 1;
        }
        // The distance from 1 is halved: 2 gives 1.5, 0.5 gives 0.75.
        strokeScale = scale >= 1 ? 1 + (scale - 1) / 2 : 1 - (1 - scale) / 2;
    }

    @Override
    protected void onScale(ScaleGestureDetector detector) {
        super.onScale(detector);
    }

    public void setEnableAnim(boolean enableAnim) {
        isEnableAnim = enableAnim;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent handles the gesture, and this method then always returns true, consuming
        // every event.
        super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMoved = true;
        }


        // onMoved fires only when at least one move happened since the last up, and the flag is
        // cleared on each up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isMoved) {
                if (panelPostMovedListener != null) {
                    panelPostMovedListener.onMoved();
                }
            }
            isMoved = false;
        }
        return true;
    }

    @Override
    public void setPanelMoveListener(PanelPostMovedListener panelPostMovedListener) {
        this.panelPostMovedListener = panelPostMovedListener;
    }
}

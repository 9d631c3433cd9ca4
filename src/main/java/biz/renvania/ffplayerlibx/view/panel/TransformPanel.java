/*
 * Turns touch gestures on the selected material into edits of its 2D transform and keeps its
 * on-screen outline in sync for drawing. The gesture, scale and rotate listeners built in onInit
 * each ask a confirm method whether the current play time lies inside the material and the pointer
 * count fits. If so, they translate, scale or rotate the material's TransMatrix2d and request a
 * render. updateTransformPanel maps the material's vertices into canvas pixels in screenShape,
 * which onDraw checks before drawing. Subclasses do the actual border and reference-line drawing,
 * and onInit must run before any draw or gesture.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;
import biz.renvania.ffplayerlibx.materials.utils.MaterialUtils;

import java.util.List;

import gesture.RotateDetector;

/**
 * 素材的变换 操作面板
 */

public abstract class TransformPanel extends MaterialPanel {
    /**
     * Defaults to true; when false, showCenterLine and the ACTION_UP branch of onTouchEvent never
     * call onReferenceLineChange.
     */
    private boolean isDrawReferenceLine = true;                         //是否绘制辅助线

    protected BaseMaterial parentPart;                                  //父组处理部件
    protected MaterialMeasure measure;                                  //所选素材的测量类
    private MyGestureListener gestureListener;                          //手势监听器
    private ScaleListener scaleListener;                                //缩放监听器
    private RotateListener rotateListener;                              //旋转监听器
    /**
     * Last event passed to onTouchEvent; confirmScale and confirmRotate read its pointer count
     * instead of the detector's, so they return false until a touch event has arrived.
     */
    private MotionEvent event;                                          //触摸事件
    protected MaterialScreenShape screenShape;


    public TransformPanel() {
    }


    /**
     * 初始化
     */
    @Override
    protected void onInit() {
        // screenShape and measure both wrap selectMaterial; updateTransformPanel returns early
        // while either is null, so they must exist before the first update.
        screenShape = new MaterialScreenShape(selectMaterial);
        parentPart = touchView.getRootPart();
        measure = new MaterialMeasure(selectMaterial);
        gestureListener = new MyGestureListener();
        scaleListener = new ScaleListener();
        rotateListener = new RotateListener();
    }

    /**
     * 绘画方法
     */
    @Override
    public void onDraw(Canvas canvas) {
        // With no play time nothing is drawn, and screenShape decides whether the material is
        // visible at this timestamp.
        if (touchView.getPlayTime() == null) return;
        if (screenShape.contains(touchView.getPlayTime().getTimestamp())) {
            int save;
            // A keyframed material's transform can change with time, so its outline is rebuilt
            // every frame; otherwise it is refreshed only through onUpdate.
            if (MaterialUtils.isCompriseKeyframe(selectMaterial)) {
                updateTransformPanel();
            }
            // The clip to playRect applies only to the reference lines and interior border;
            // restoreToCount lifts it so the exterior border can extend past the play area.
            save = canvas.save();
            canvas.clipRect(playRect);
            drawReferenceLine(canvas);
            drawBorderInterior(canvas);
            canvas.restoreToCount(save);

            drawBorderExterior(canvas);
        }

    }

    /**
     * @param isDrawReferenceLine 是否绘制辅助线
     */
    protected void setReferenceLineState(boolean isDrawReferenceLine) {
        this.isDrawReferenceLine = isDrawReferenceLine;
    }

    /**
     * @param event 触摸事件
     */
    protected boolean confirmSingleTapUp(MotionEvent event) {
        long playTimestamp = touchView.getPlayTime().getTimestamp();
        // Tests the stored field this.event, not the parameter, so this is false until
        // onTouchEvent has run once.
        if (this.event == null) {
            return false;
        } else {
            return selectMaterial.contains(playTimestamp);
        }
    }

    /**
     * 滚动时的确认监听
     */
    protected boolean confirmScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
        if (e1 == null)
            return false;
        long playTimestamp = touchView.getPlayTime().getTimestamp();
        // Only single-finger drags inside the material's time range move it; multi-finger moves
        // are left to the scale and rotate listeners.
        if (selectMaterial.contains(playTimestamp)) {
            return e2.getPointerCount() == 1;
        }
        return false;
    }

    /**
     * @param detector 缩放手势监听
     */
    protected boolean confirmScale(ScaleGestureDetector detector) {
        long playTimestamp = touchView.getPlayTime().getTimestamp();
        if (event == null)
            return false;
        if (selectMaterial.contains(playTimestamp)) {
            return event.getPointerCount() >= 2;
        }
        return false;
    }

    /**
     * @param detector 旋转手势监听
     */
    protected boolean confirmRotate(RotateDetector detector) {
        if (event == null)
            return false;
        long playTimestamp = touchView.getPlayTime().getTimestamp();
        if (selectMaterial.contains(playTimestamp)) {
            return event.getPointerCount() >= 2;
        }
        return false;
    }

    /**
     * 变换素材位置
     *
     * @param x 在X轴的偏移量
     * @param y 在Y轴的偏移量
     */
    protected void onPostTranslate(float x, float y) {
        TransMatrix2d transform = selectMaterial.getTransform();
        //设置素材在画布的位置
        float[] translate = transform.getTranslate();
        // Snapping: when the step is under 15 and the current offset is within 20 of zero, the
        // step is dropped and the offset is cancelled instead. For example, x offset 12 with step
        // 5 posts -12, while step 30 posts 30 and gives 42.
        if (Math.abs(x) < 15f && Math.abs(translate[0]) < 20f) {
            transform.postTranslate(-translate[0], 0);
        } else {
            transform.postTranslate(x, 0);
        }
        if (Math.abs(y) < 15f && Math.abs(translate[1]) < 20f) {               //吸附功能的实现
            transform.postTranslate(0, -translate[1]);
        } else {
            transform.postTranslate(0, y);
        }
    }

    /**
     * 在画布显示中线
     */
    protected void showCenterLine() {
        TransMatrix2d transform = selectMaterial.getTransform();
        float[] translate = transform.getTranslate();
        float posX = translate[0];
        float posY = transform.getTranslate()[1];
        if (isDrawReferenceLine) {
            // Exact float comparison, so a line is reported only when the offset is exactly zero;
            // a zero y offset selects the horizontal line and a zero x offset the vertical one.
            boolean xTarget = posX == 0;
            boolean yTarget = posY == 0;
            OrientationEnum orientationEnum;
            if (xTarget && yTarget) {
                orientationEnum = OrientationEnum.HORIZONTAL_AND_VERTICAL;
            } else if (yTarget) {
                orientationEnum = OrientationEnum.HORIZONTAL;
            } else if (xTarget) {
                orientationEnum = OrientationEnum.VERTICAL;
            } else {
                orientationEnum = OrientationEnum.NONE;
            }
            onReferenceLineChange(orientationEnum);
        }
    }

    /**
     * 缩放素材的比例
     *
     * @param scaleX 在X轴的缩放比例
     * @param scaleY 在Y轴的缩放比例
     */
    protected void onPostScale(final float scaleX, final float scaleY) {

        TransMatrix2d transform = selectMaterial.getTransform();
        // Multiplies onto the current scale, so repeated gesture factors compound.
        transform.postScale(scaleX, scaleY);
    }

    /**
     * 以素材中心进行旋转
     *
     * @param degrees 旋转的角度
     */
    protected void onPostRotate(float degrees) {
        boolean isNeedMatrix = true;
        TransMatrix2d transform = selectMaterial.getTransform();
        // 旋转
        if (Math.abs(degrees) <= 1.0f) {
            float rotateAngle = transform.getRotate();
            // Scans multiples of 90 from -360 to 360; the first within 2 degrees wins.
            for (int i = -360; i <= 360; i += 90) {// 附近一定角度自动旋转特定角度
                if (Math.abs(i - rotateAngle) < 2) {
                    transform.postRotate(-i + rotateAngle);
                    isNeedMatrix = false;
                    break;
                }
            }
        }
        if (isNeedMatrix) {
            transform.postRotate(degrees);
        }

    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.event = event;
        // On finger lift the reference lines are reset to NONE and a render is requested so they
        // disappear; every event is consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isDrawReferenceLine) {
                orientationEnum = OrientationEnum.NONE;
                onReferenceLineChange(orientationEnum);
                touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
        }
        return true;
    }

    /**
     * Asks the player to draw again (after the panel changed the material).
     */
    protected void notifyRequestRender() {
        touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
    }

    @Override
    public void onUpdate(ProjectX projectX, ProjectX.ProjectEvent event) {
        // Every project event recomputes the on-screen outline.
        updateTransformPanel();
    }

    @Override
    public MyGestureListener getGestureListener() {
        return gestureListener;
    }


    @Override
    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return scaleListener;
    }

    @Override
    public RotateDetector.RotateCallback getRotateListener() {
        return rotateListener;
    }

    protected void updateTransformPanel() {
        // Returns early for a material with no parent and before onInit has set measure and
        // screenShape.
        if (selectMaterial.getParent() == null) {
            return;
        }
        if (measure == null) {
            return;
        }
        if (screenShape == null) return;

        // Vertices are taken relative to the root part, scaled to pixels by shapeCanvasRect's
        // width, then shifted by its left and top into view coordinates.
        List<Vertex2d> vertex2ds = measure.convertVertexShape(parentPart);

        // Cleared first so the outline holds only the points of this update.
        screenShape.clearPoints();

        for (Vertex2d vertex2d : vertex2ds) {
            float[] arrays = measure.shape2Px(shapeCanvasRect.width(), vertex2d).toArrays();
            Matrix matrix = new Matrix();

            matrix.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
            matrix.mapPoints(arrays);
            screenShape.addPoint(new Vertex2d(arrays[0], arrays[1]));
        }
    }

    /**
     * 绘画外部边界
     *
     * @param canvas 画布
     */
    protected abstract void drawBorderExterior(Canvas canvas);

    /**
     * 绘画内部边界
     *
     * @param canvas 画布
     */
    protected abstract void drawBorderInterior(Canvas canvas);

    /**
     * 绘制辅助线
     *
     * @param canvas 画布
     */
    protected abstract void drawReferenceLine(Canvas canvas);

    /**
     * 当中线变化时的回调
     *
     * @param orientationEnum
     */
    protected abstract void onReferenceLineChange(OrientationEnum orientationEnum);

    /**
     * @return 面板的显示路径，默认为null
     */
    protected Path getShowPanelPath() {
        // Null means any tap passes the path test in MyGestureListener and takes the delayed
        // single-tap path.
        return null;
    }

    public MaterialScreenShape getScreenShape() {
        return screenShape;
    }

    /**
     * 返回点击的是否在path范围内
     *
     * @param path 查找的路径
     * @param rx   横坐标
     * @param ry   纵坐标
     * @return
     */
    public boolean containsTouchPath(Path path, float rx, float ry) {
        boolean result = false;
        Region region = new Region();
        // A null path gives false; otherwise the path is rasterised into a region clipped to its
        // bounds truncated to ints, and the truncated touch point is tested.
        if (path != null) {
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            result = region.contains((int) rx, (int) ry);
        }
        return result;
    }

    public enum OrientationEnum {
        NONE,
        HORIZONTAL,
        VERTICAL,
        HORIZONTAL_AND_VERTICAL,
    }

    /**
     * Shared with subclasses; onTouchEvent resets it to NONE, while showCenterLine uses a local
     * variable of the same name.
     */
    protected OrientationEnum orientationEnum = OrientationEnum.NONE;

    /**
     * 手势监听器
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * isDown is set in onDown and cleared after every tap-up, so a tap counts only after a
         * down. isDoubleTap cancels a pending delayed single tap. The no-argument Handler posts to
         * the creating thread's looper.
         */
        boolean isDown = false;
        boolean isDoubleTap = false;
        Handler handler = new Handler();

        @Override
        public boolean onDown(MotionEvent e) {
            isDown = true;
            return true;
        }

        /**
         * @param e 触摸事件
         * @return
         */
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            if (confirmSingleTapUp(e)) {
                if (isDown) {
                    Path showPanelPath = getShowPanelPath();
                    // Inside the panel path the tap waits 150 ms, so a double tap setting
                    // isDoubleTap can cancel it; outside, it is handled at once. If the subclass
                    // hook returns false, the view switches to the material chooser.
                    if (showPanelPath == null || containsTouchPath(showPanelPath, e.getX(), e.getY())) {
                        handler.postDelayed(() -> {
                            if (!isDoubleTap) {
                                if (!TransformPanel.this.onSingleTapUp(e)) {
                                    touchView.setNowPanel(touchView.getMaterialChooser());
                                }
                            }
                        }, 150);
                    } else {
                        if (!TransformPanel.this.onSingleTapUp(e)) {
                            touchView.setNowPanel(touchView.getMaterialChooser());
                        }
                    }
                }
            }
            isDown = false;
            return true;
        }

        /**
         * @param e1        开始触摸坐标
         * @param e2        结束触摸坐标
         * @param distanceX 在x轴的距离
         * @param distanceY 在y轴的距离
         * @return
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (confirmScroll(e1, e2, distanceX, distanceY)) {
                // Scales pixels to a 2000-unit span across the canvas width: width 1000 gives
                // factor 2, so distanceX 10 moves x by -20. X is negated because GestureDetector
                // reports previous minus current position; Y is passed unchanged.
                float pxConvert = 2000.0f / shapeCanvasRect.width();
                onPostTranslate(-distanceX * pxConvert, distanceY * pxConvert);
                showCenterLine();
                touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            // The subclass hook runs on every scroll, confirmed or not.
            TransformPanel.this.onScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Further double taps are ignored for 300 ms, and the flag also blocks the delayed
            // single tap started by the first tap.
            if (!isDoubleTap) {
                isDoubleTap = true;
                TransformPanel.this.onDoubleTap(e);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isDoubleTap = false;
                    }
                }, 300);
            }
            return true;
        }
    }

    /**
     * 其他监听事件的接口
     */
    protected boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    protected void onDoubleTap(MotionEvent e) {

    }

    protected void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    }

    protected void onScale(ScaleGestureDetector detector) {

    }

    protected void onRotate(RotateDetector detector) {

    }


    /**
     * 缩放监听器
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * @param detector 缩放手势监听
         * @return
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (confirmScale(detector)) {
                float scaleFactor = detector.getScaleFactor();
                // The same factor is used on both axes, so the aspect ratio is kept.
                onPostScale(scaleFactor, scaleFactor);
                touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            TransformPanel.this.onScale(detector);
            return true;
        }
    }

    /**
     * 旋转监听器
     */
    private class RotateListener extends RotateDetector.RotateGestureAdapter {
        @Override
        public boolean onRotate(RotateDetector detector) {
            if (confirmRotate(detector)) {
                // The detector's rotation delta is negated before onPostRotate, which may snap it
                // to a right angle.
                float degrees = -detector.getRotationDegreesDelta();
                onPostRotate(degrees);
                touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
            // The subclass hook runs on every rotate event, confirmed or not.
            TransformPanel.this.onRotate(detector);
            return true;
        }
    }
}

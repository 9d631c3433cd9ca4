/*
 * Base for panels that choose a material by tapping on it. A down gesture captures the play time
 * and the point, then runs selection on a background thread, dropping taps while an earlier
 * selection is still running. Selection refreshes the subclass's material sequence and rebuilds
 * each material's screen polygon by mapping its vertices into the square canvas rect. It takes the
 * first polygon that is shown at the tap time and contains the point, and posts the matching panel
 * to the touch view. Subclasses supply the sequence and the factories for each kind of editing
 * panel.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import biz.renvania.ffplayerlibx.materials.utils.MaterialSequence;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;
import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;

/**
 * 选择框面板父类，它将素材顶点映射为屏幕坐标，
 * 它只接收平面点击到屏幕点击的事件与回调，与虚拟平面交互由子类实现
 */
public abstract class ChooserPanel extends BasePanel {


    /**
     * Created in onInit; its order decides which of several overlapping materials a tap selects.
     */
    protected MaterialSequence materialSequence;
    /**
     * Rebuilt on the executor thread before each hit test.
     */
    protected List<MaterialScreenShape> screenShapeList;
    private PanelGestureListener gestureListener;
    /**
     * Null before onInit, and until then onDown reports the touch as unhandled.
     */
    protected SingleTaskExecutor disposeTack;

    // 手指操作的父级素材
    protected BaseMaterial parentPart;

    /**
     * 通过{@link MaterialSequence}生成材料顺序队列，
     * 指定材料顺序队列将决定它的坐标如何映射至屏幕
     *
     * @return 材料顺序队列
     */
    protected abstract MaterialSequence createMaterialSequence();

    /**
     * 获取指定素材对应的各类编辑面板
     */
    public abstract BasePanel getCropPanel(BaseMaterial material);

    public abstract BasePanel getMaskPanel(BaseMaterial material);

    public abstract BasePanel getSelectMaterialPanel(BaseMaterial material);

    public abstract BasePanel getShapePanel(BaseMaterial material);

    @Override
    protected void onInit() {
        materialSequence = createMaterialSequence();
        screenShapeList = new ArrayList<>();
        parentPart = touchView.getRootPart();
        gestureListener = new PanelGestureListener();
        disposeTack = new SingleTaskExecutor();
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        return gestureListener;
    }

    /**
     * 用于比较衡量的方式
     *
     * @param material 比对材料
     * @return 形状衡量
     */
    protected MaterialMeasure getAMaterialMeasure(BaseMaterial material) {
        // Hook a subclass can override to measure materials differently.
        return new MaterialMeasure(material);
    }


    /**
     * 选择触摸点所在素材的面板
     *
     * @param time       触摸的时间
     * @param touchPoint 触摸的坐标
     * @return 是否生效触摸对象，如果空白部分不触发
     */
    public boolean selectPanelFromTouch(PlayTime time, PointF touchPoint) {
        // Positions are rebuilt right before testing so they reflect the current state of the
        // materials.
        updateChooserRect();
        boolean state = false;
        // The first match in list order wins and stops the search; a tap outside every visible
        // shape returns false.
        for (MaterialScreenShape screenShape : screenShapeList) {
            //获取屏幕坐标点
            if (screenShape.isShowAt(time.getTimestamp())) {
                if (screenShape.contains(touchPoint.x, touchPoint.y)) {
                    BaseMaterial material = screenShape.getMaterial();
                    if (touchView != null) {
                        // This runs on the executor thread, so the panel switch and the
                        // construction of the new panel are both posted to the view's thread.
                        touchView.post(() -> touchView.setNowPanel(getSelectMaterialPanel(material)));
                    }
                    state = true;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * 重置屏幕矩形类型的面板
     */
    protected void resetScreenRectList() {
        // Built in a fresh list and swapped in at the end; null materials get no shape.
        List<MaterialScreenShape> screenShapes = new ArrayList<>();
        for (BaseMaterial material : materialSequence.getMaterials()) {
            // 如果为空素材，则进入下一轮
            if (material == null) {
                continue;
            }
            MaterialScreenShape screenShape = new MaterialScreenShape(material);
            screenShapes.add(screenShape);
            MaterialMeasure shapeMeasure = getAMaterialMeasure(material);
            //获取顶点在形状中的坐标
            List<Vertex2d> shapePoints = shapeMeasure.convertVertexShape(material.getParent());
            for (Vertex2d vertex2d : shapePoints) {
                // The square's width is the pixel side length, and the shape pixel is shifted by
                // the square's top-left corner; with a left of -420 and a top of 0, the point
                // 500,300 maps to 80,300.
                Vertex2d vector = shapeMeasure.shape2Px(shapeCanvasRect.width(), vertex2d);
                //获取顶点在整个画面中的坐标
                float[] px = vector.toArrays();
                Matrix matrix = new Matrix();
                matrix.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
                matrix.mapPoints(px);
                screenShape.addVertex(new Vertex2d(px[0], px[1]));
            }
        }
        screenShapeList.clear();
        screenShapeList.addAll(screenShapes);
    }

    /**
     * 选择素材队列由子类实现
     */
    protected void updateChooserRect() {
        // Does nothing before onInit has created the sequence.
        if (materialSequence != null) {
            //刷新选择队列
            materialSequence.updateSequence();
            //重置选择框
            resetScreenRectList();
        }
    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {

    }

    /**
     * 手势监听器，将从手势生成的事件回调给指定面板
     */
    private class PanelGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Without a play time, visibility cannot be tested, so the down is reported as
            // unhandled.
            PlayTime time = touchView.getPlayTime();
            if (time == null) return false;
            if (ChooserPanel.this.disposeTack == null) return false;
            // The coordinates are copied now because the event is read later on another thread.
            PointF point = new PointF(e.getX(), e.getY());
            ChooserPanel.this.disposeTack.execute(() -> {
                ChooserPanel.this.selectPanelFromTouch(time, point);
            });
            // The tap counts as handled even though the selection result is not yet known.
            return true;
        }
    }


    /**
     * 异步任务执行器，已有任务执行时忽略新提交的任务
     */
    private static class SingleTaskExecutor implements Executor {


        /**
         * Static, so one thread serves every panel instance, while the running flag belongs to
         * each instance.
         */
        private static final Executor executor = Executors.newSingleThreadExecutor();
        private volatile boolean running;

        @Override
        public void execute(Runnable r) {
            // A task submitted while the previous one is still running is dropped, not queued.
            if (!running) {
                running = true;
                executor.execute(() -> {
                    if (r != null) r.run();
                    running = false;
                });
            }
        }
    }
}

/*
 * Handles picking a material on the preview by touch. On each touch down it refreshes the material
 * sequence and projects each material's vertices into screen pixels on shapeCanvasRect. It then
 * takes the first shape whose time range contains the current play time and whose outline contains
 * the touch point. touchView is switched to the panel that the subclass returns for that material.
 * Subclasses supply the sequence and the select, crop, shape and mask panels, and onInit depends
 * on init having set touchView first.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;
import biz.renvania.ffplayerlibx.materials.utils.MaterialSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材选择抽象实现类
 */
public abstract class MaterialChooser extends MaterialPanel {

    /**
     * Root material taken from touchView when onInit runs.
     */
    protected BaseMaterial parentPart;
    protected MaterialSequence materialSequence;

    /**
     * Screen outline of each material, rebuilt on every touch down; the same list object is kept
     * and only its contents are replaced.
     */
    protected List<MaterialScreenShape> screenShapeList;

    private MyGestureListener gestureListener;

    @Override
    protected void onInit() {
        // Runs from MaterialPanel.init after touchView, playRect and shapeCanvasRect are set, so
        // touchView is usable here.
        this.materialSequence = createMaterialSequence();
        this.screenShapeList = new ArrayList<>();
        this.parentPart = touchView.getRootPart();
        gestureListener = new MyGestureListener();
    }

    /**
     * 创建素材有序集合
     *
     * @return 素材有序集合
     */
    protected abstract MaterialSequence createMaterialSequence();

    /**
     * 获取选中素材面板
     *
     * @param selectMaterial 选中素材
     * @return 面板
     */
    public abstract MaterialPanel getSelectMaterialPanel(BaseMaterial selectMaterial);

    /**
     * 获取裁剪面板
     *
     * @param selectMaterial 选中素材
     * @return 面板
     */
    public abstract MaterialPanel getCropPanel(BaseMaterial selectMaterial);

    /**
     * 获取形状面板
     *
     * @param selectMaterial 选中素材
     * @return 面板
     */
    public abstract MaterialPanel getShapePanel(BaseMaterial selectMaterial);

    /**
     * 获取蒙板面板
     *
     * @param selectMaterial 选中素材
     * @return 面板
     */
    public abstract MaterialPanel getMaskPanel(BaseMaterial selectMaterial);

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        return gestureListener;
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {

    }

    /**
     * 更新选择区域
     */
    protected void updateChooserRect() {
        // Null before onInit, in which case the current outlines are left as they are.
        if (materialSequence != null) {
            materialSequence.updateSequence();
            resetScreenRectList();
        }
    }

    /**
     * 重置屏幕区域集合
     */
    protected void resetScreenRectList() {
        // The outlines are built in a local list first and swapped in at the end, so the field
        // never holds a partly built set.
        List<MaterialScreenShape> screenShapeList = new ArrayList<>();
        for (BaseMaterial materialPart : materialSequence.getMaterials()) {
            MaterialScreenShape materialScreenShape = new MaterialScreenShape(materialPart);
            screenShapeList.add(materialScreenShape);
            //素材尺寸变换矩阵
            MaterialMeasure matrixMeasure = new MaterialMeasure(materialPart);
            //素材和打点素材尺寸转换完成的四个角坐标
            List<Vertex2d> convertShapes = matrixMeasure.convertVertexShape(materialPart.getParent());
            for (Vertex2d vertex2d : convertShapes) {
                // Scales the vertex by the width alone because iniShapeCanvasRect makes the canvas
                // square; for a 1920×1080 play area at (0,0) the height grows by 420 on each side,
                // giving a 1920×1920 canvas.
                Vertex2d vertex2dToPx = matrixMeasure.shape2Px(shapeCanvasRect.width(), vertex2d);
                float[] pointXY = vertex2dToPx.toArrays();
                //将vertex2d的坐标平移到屏幕坐标
                Matrix matrix = new Matrix();
                // 平移到形状画布左上角
                matrix.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
                // 应用平移矩阵到点集上
                matrix.mapPoints(pointXY);
                materialScreenShape.addPoint(new Vertex2d(pointXY[0], pointXY[1]));
            }
        }
        //切换区域
        this.screenShapeList.clear();
        // Swapped through clear and addAll, so the list reference handed out earlier stays valid.
        this.screenShapeList.addAll(screenShapeList);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            //更新选择器选择区域
            updateChooserRect();
            //获取当前播放时间戳
            SyncTimestamp playTime = touchView.getPlayTime();
            if (playTime == null) {
                // With no play time nothing can be matched, so the touch down is not consumed.
                return false;
            }
            //当前时间戳位于选择区域
            for (MaterialScreenShape materialScreenShape : screenShapeList) {
                // Shapes are checked in sequence order, and the first one that matches both time
                // and position wins.
                if (materialScreenShape.contains(playTime.getTimestamp())) {
                    //触摸坐标位于选择形状区域内
                    if (materialScreenShape.contains(e.getX(), e.getY())) {
                        //获取选择素材
                        BaseMaterial selectMaterial = materialScreenShape.getMaterialPart();
                        //更新面板
                        touchView.setNowPanel(getSelectMaterialPanel(selectMaterial));
                        // Returning true consumes the touch down, so the detector keeps sending
                        // the gesture's later events.
                        return true;
                    }
                }
            }

            return false;
        }

    }

}

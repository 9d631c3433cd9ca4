/*
 * Finds which on-screen material a touch lands on and builds the editing panel for it. The gesture
 * listener is created in onInit, so getGestureListener returns null until then; its onDown calls
 * selectPanel. selectPanel walks screenShapeList for shapes visible at the current play time. A
 * space material that has a select path is tested against that path, scaled and rotated onto the
 * shape; every other shape uses its own hit test. The first hit goes to getSelectMaterialPanel,
 * which picks a panel class from the main material, hands it the matching stored listener and
 * inits it on touchView.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.material.BlendMaterial;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;
import biz.renvania.ffplayerlibx.materials.utils.MaterialSequence;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;

import mobi.alriro.collagequick.activity.BaseProjectX;

public class MatrixChooser extends ChooserPanel {

    /**
     * Passed to every panel this chooser creates and to the material sequence in onInit.
     */
    private BaseProjectX myProjectX;


    /**
     * These four listeners are only read when a panel is built, so a setter called later affects
     * new panels but not one already shown; unset listeners are passed on as null.
     */
    private SpacePanel.SpacePanelListener spacePanelListener;
    private PIPTransformPanel.PIPPanelListener pipPanelListener;
    private TextTransformPanel.TextPanelListener textPanelListener;
    private LayoutPanel.LayoutPanelListener layoutPanelListener;

    /**
     * Stays null until onInit runs.
     */
    private MyGestureListener gestureListener;

    public MatrixChooser(BaseProjectX myProjectX) {
        this.myProjectX = myProjectX;
    }

    /**
     * 判断坐标是否落在路径所围的区域内
     */
    public boolean contains(Path regionPath, float fx, float fy){
        // The path is turned into an integer Region clipped to its own bounds, and the touch point
        // is truncated to int as well, so (10.9, 5.2) is tested as (10, 5).
        Region region = new Region();
        if (regionPath != null ){
            RectF regionBoundsF = new RectF();
            regionPath.computeBounds(regionBoundsF,true);
            Region clip = new Region((int)regionBoundsF.left,(int)regionBoundsF.top,(int)regionBoundsF.right,(int)regionBoundsF.bottom);
            region.setPath(regionPath,clip);
            return region.contains((int)fx,(int)fy);
        }
        // A null path never contains a point.
        return false;
    }


    /**
     * Returning MyMaterialSequence lets onInit hand it the project.
     */
    @Override
    protected MaterialSequence createMaterialSequence() {
        return new MyMaterialSequence();
    }

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener() {

        return gestureListener;
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            return  selectPanel(e.getX(), e.getY());
        }
    }

    public boolean selectPanel(float x, float y) {
        // Runs before the scan so the shapes below are tested after the chooser's rect update.
        updateChooserRect();

        PlayTime playTime = touchView.getPlayTime();

        // Without a play time, visibility cannot be judged, so nothing is selected.
        if (playTime == null) {
            return false;
        } else {
            // List order sets priority: the first visible shape that matches wins, and overlapping
            // shapes later in the list are never tested.
            for (MaterialScreenShape screenShape : screenShapeList) {
                BaseMaterial material = screenShape.getMaterial();

                if (screenShape.isVisibleAt(playTime.getTimestamp())) {
                    if (material instanceof SpaceMaterial){
                        SpaceMaterial spaceMaterial = (SpaceMaterial) material;
                        SpaceStyle spaceStyle =  spaceMaterial.getSpaceStyle();

                        if (spaceStyle.getSelectPath() == null){ //当选区路径为空，只选择矩形框内
                            if (screenShape.hitTest(x,y)) { // 判断触摸坐标是否落在素材盒子内
                                touchView.setNowPanel(getSelectMaterialPanel(material));
                                return true;
                            }
                        }else { // 选区路径不为空，以选区路径来判断
                            Path path = spaceStyle.getSelectPath();  //选区路径

                            // The style's path is copied into a fresh path by addPath, so the
                            // transform below does not alter the path stored on the style.
                            Path resultPath = new Path();
                            resultPath.reset();

                            Vertex2d center = screenShape.getCenter();
                            float left = center.getX();
                            float top = center.getY();
                            float wSpan = screenShape.getWidth() / 2;
                            float hSpan = screenShape.getHeight() / 2;

                            RectF dstRect = new RectF(left - wSpan, top - hSpan, left + wSpan, top + hSpan);
                            resultPath.addPath(path);

                            //根据实际素材的大小 等比例计算出 选区路径要缩放的 Matrix
                            float selectWidth = spaceMaterial.getInteriorWidth();
                            // The scale is uniform and comes from the width only. For example, an
                            // interior width of 200 and a shape width of 400 give a scale of 2,
                            // and the path's height follows that same ratio.
                            float scale = screenShape.getWidth() / selectWidth;
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);

                            // Post operations apply after the scale: first move the scaled path to
                            // the shape's top-left, then rotate about the shape centre. For a
                            // 400x300 shape centred at (300,300), the path point (50,0) becomes
                            // (100,0), then (200,150), then it is rotated about (300,300).
                            matrix.postTranslate(dstRect.left, dstRect.top);
                            matrix.postRotate(screenShape.getRotation(),left,top);

                            resultPath.transform(matrix);

                            if (contains(resultPath,x,y)) {
                                touchView.setNowPanel(getSelectMaterialPanel(material));
                                return true;
                            }
                        }

                    }else {
                        if (screenShape.hitTest(x,y)) { // 判断触摸坐标是否落在素材盒子内
                            touchView.setNowPanel(getSelectMaterialPanel(material));
                            return true;
                        }
                    }

                }
            }
        }

        return false;

    }


    @Override
    public BasePanel getSelectMaterialPanel(BaseMaterial baseMaterial) {
        // A null material or a BlendMaterial gets no panel, so the touch still counts as a hit but
        // setNowPanel receives null.
        if (baseMaterial == null) {
            return null;
        } else if (baseMaterial instanceof BlendMaterial) {
            return null;

        } else {
            // The panel type is chosen from the main material, but init below still receives the
            // material that was touched.
            BaseMaterial mainMaterial = baseMaterial.getMainMaterial();
            if (mainMaterial instanceof CanvasFrameMaterial ||
                mainMaterial instanceof FilterMaterial ||
                mainMaterial instanceof AudioMaterial ||
                mainMaterial instanceof AnimateMaterial ||
                mainMaterial instanceof CoverMaterial) {
                // 以上素材类型无需处理 （直接选中后无需弹出）
                return null;
            }

            // The text check comes first, and the video-layer parent check comes before the space
            // check. A SpaceMaterial whose parent is a VideoLayerMaterial therefore gets a
            // LayoutPanel, not a SpacePanel.
            BasePanel nowObjectPanel;
            if (mainMaterial instanceof TextMaterial){
                nowObjectPanel = new TextTransformPanel(myProjectX);

            } else {
                if (mainMaterial.getParent() instanceof VideoLayerMaterial) {
                    nowObjectPanel = new LayoutPanel(myProjectX);

                } else if (mainMaterial instanceof SpaceMaterial){
                    nowObjectPanel = new SpacePanel(myProjectX);

                } else {
                    nowObjectPanel = new PIPTransformPanel(myProjectX);
                }
            }

            // The checks are separate ifs for LayoutPanel and SpacePanel, so a panel class that
            // extends more than one of these types receives each matching listener.
            if (nowObjectPanel instanceof TextTransformPanel) {
                ((TextTransformPanel) nowObjectPanel).setTextPanelListener(textPanelListener);

            } else if (nowObjectPanel instanceof PIPTransformPanel) {
                ((PIPTransformPanel) nowObjectPanel).setPIPPanelListener(pipPanelListener);
            }

            if (nowObjectPanel instanceof LayoutPanel){
                ((LayoutPanel) nowObjectPanel).setLayoutPanelListener(layoutPanelListener);
            }

            if (nowObjectPanel instanceof SpacePanel){
                ((SpacePanel) nowObjectPanel).setSpacePanelListener(spacePanelListener);
            }

            nowObjectPanel.init(touchView, baseMaterial);
            return nowObjectPanel;
        }
    }

    /**
     * Builds a swap panel for any material, with no type filtering.
     */
    public SwapPanel getSwapPanel(BaseMaterial baseMaterial){
        SwapPanel swapPanel = new SwapPanel(myProjectX);
        swapPanel.init(touchView, baseMaterial);
        return swapPanel;
    }

    /**
     * Mask, crop and shape actions get no panel from this chooser.
     */
    @Override
    public BasePanel getMaskPanel(BaseMaterial baseMaterial) {

        return null;
    }

    @Override
    public BasePanel getCropPanel(BaseMaterial baseMaterial) {
        return null;
    }

    @Override
    public BasePanel getShapePanel(BaseMaterial baseMaterial) {
        return null;
    }


    @Override
    protected void onInit() {
        super.onInit();

        // materialSequence is read after the superclass init; the project is set on it only when
        // it is this chooser's own sequence type.
        if (materialSequence instanceof MyMaterialSequence) {
            ((MyMaterialSequence) materialSequence).setMyProjectX(myProjectX);
        }
        gestureListener = new MyGestureListener();
    }

    /**
     * Applies only to panels built after this call.
     */
    public void setSpacePanelListener(SpacePanel.SpacePanelListener spacePanelListener) {
        this.spacePanelListener = spacePanelListener;
    }

    public void setPIPPanelListener(PIPTransformPanel.PIPPanelListener pipPanelListener) {
        this.pipPanelListener = pipPanelListener;
    }

    public void setTextPanelListener(TextTransformPanel.TextPanelListener textPanelListener) {
        this.textPanelListener = textPanelListener;
    }

    public void setLayoutPanelListener(LayoutPanel.LayoutPanelListener layoutPanelListener) {
        this.layoutPanelListener = layoutPanelListener;
    }
}

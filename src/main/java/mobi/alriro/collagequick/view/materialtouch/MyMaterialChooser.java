/*
 * Picks the editing panel for a touched material and hit-tests touch points against the on-screen
 * shapes of materials active at the current play time. selectPanel refreshes screenShapeList and
 * walks it in order. The first shape that is in time and contains the point gets a panel from
 * getSelectMaterialPanel, which is posted to touchView through the handler. The panel class
 * depends on the main material and its parent. Each new panel receives the listener stored by the
 * matching setter, a stroke scale derived from playMatrix, then init and the move listener. onInit
 * hands the project to the sequence and creates the gesture listener, so getGestureListener
 * returns null before onInit.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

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

import player.PlayMatrix;

import app.material.BlendMaterial;
import decor.MaskDecor;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.materials.NoneMaterial;

import biz.renvania.ffplayerlibx.materials.utils.MaterialSequence;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;
import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;

public class MyMaterialChooser extends ChooserPanel {

    /**
     * Optional; while null, getSelectMaterialPanel leaves the panel's stroke scale untouched.
     */
    private PlayMatrix playMatrix;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the chooser, and
     * panel switches are posted to that thread.
     */
    private Handler handler;
    private BaseProjectX myProjectX;
    /**
     * Listeners are copied into each panel when it is built, so a listener set later reaches only
     * panels built after that.
     */
    private PIPTransformPanel.PIPPanelListener pipPanelListener;
    private TextTransformPanel.TextPanelListener textPanelListener;
    private LayoutPanel.LayoutPanelListener layoutPanelListener;
    private SpacePanel.SpacePanelListener spacePanelListener;
    private PanelPostMovedListener panelPostMovedListener;
    private MyGestureListener gestureListener;

    public MyMaterialChooser(BaseProjectX projectX) {

        this.myProjectX = projectX;
        handler = new Handler();

    }

    /**
     * Hit-tests by turning the path into a Region clipped to its own bounds. Bounds and point are
     * truncated by the int casts, so a point at (10.9, 5.2) is tested as (10, 5).
     */
    public boolean contains(Path path, float x, float y) {
        Region r = new Region();// 构造一个空Region
        if (path != null) {// 判断path是否为null
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);// 计算它的边界
            // Region.setPath needs a clip region. Because the bounds are truncated, a right edge
            // at 99.7 becomes 99 and the fractional sliver is not hit.
            r.setPath(path, new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom));// 设置path
        } else {
            return false;// 如果为null, 直接返回false
        }
        return r.contains((int)x, (int)y);// Region 是否包含这个坐标
    }

    @Override
    protected MaterialSequence createMaterialSequence() {
        return new MyMaterialSequence();
    }



    @Override
    protected MaterialMeasure getAMaterialMeasure(BaseMaterial material) {
        if (material instanceof MaskDecor) {
            return new MosaicMeasure((MaskDecor) material);
        }
        return new MaterialMeasure(material);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener() {
        return gestureListener;
    }

    @Override
    public BasePanel getCropPanel(BaseMaterial material) {
        return null;
    }



    @Override
    public BasePanel getMaskPanel(BaseMaterial material) {
        return null;
    }



    /**
     * Returns null for a null material, a BlendMaterial, or a main material of the frame, filter,
     * audio, animate or cover types. Branch order decides ties: a TextMaterial whose parent is a
     * VideoLayerMaterial gets a text panel, not a layout panel. A MaskDecor reaches the mosaic
     * branch only when its main material is a NoneMaterial whose parent is not a
     * VideoLayerMaterial.
     */
    @Override
    public BasePanel getSelectMaterialPanel(BaseMaterial material) {

        if (material == null) {
            return null;
        }

        if(material instanceof BlendMaterial){
            return null;
        }

        BasePanel panel = null;
        PanelScaleStroke panelScaleStroke;
        SetPanelPostMoved setPanelPostMoved;

        // The type tests use the main material. The mosaic branch is the only one that also tests
        // the selected material itself.
        BaseMaterial mainMaterial = material.getMainMaterial();

        if (mainMaterial instanceof CanvasFrameMaterial
                || mainMaterial instanceof FilterMaterial
                || mainMaterial instanceof AudioMaterial
                || mainMaterial instanceof AnimateMaterial
                || mainMaterial instanceof CoverMaterial) {
            return null;
        }else if (mainMaterial instanceof TextMaterial) {
            TextTransformPanel textPanel = new TextTransformPanel(myProjectX);
            panel = textPanel;
            panelScaleStroke = textPanel;
            setPanelPostMoved = textPanel;
        } else if (mainMaterial.getParent() instanceof VideoLayerMaterial) {
            LayoutPanel layoutPanel = new LayoutPanel(myProjectX);
            panel = layoutPanel;
            panelScaleStroke = layoutPanel;
            setPanelPostMoved = layoutPanel;
        } else if(material instanceof MaskDecor && mainMaterial instanceof NoneMaterial) {

            MosaicPanel mosaicPanel =  new MosaicPanel(myProjectX);
            panel = mosaicPanel;
            panelScaleStroke = mosaicPanel;
            setPanelPostMoved = mosaicPanel;
            // The mosaic panel is given the PIP listener here, apart from the type-based wiring
            // below.
            mosaicPanel.setPIPPanelListener(pipPanelListener);

        } else if (mainMaterial instanceof SpaceMaterial){
            SpacePanel spacePanel = new SpacePanel(myProjectX);
            panel = spacePanel;
            panelScaleStroke = spacePanel;
            setPanelPostMoved = spacePanel;
        } else {
            PIPTransformPanel pipPanel = new PIPTransformPanel(myProjectX);
            panel = pipPanel;
            panelScaleStroke = pipPanel;
            setPanelPostMoved = pipPanel;
        }

        // Listener wiring goes by the panel's runtime type, so a subclass of one of these panel
        // types is wired the same way.
        if (panel instanceof TextTransformPanel) {
            ((TextTransformPanel) panel).setTextPanelListener(textPanelListener);
        } else if (panel instanceof PIPTransformPanel) {
            ((PIPTransformPanel) panel).setPIPPanelListener(pipPanelListener);
        }

        if (panel instanceof LayoutPanel) {
            ((LayoutPanel) panel).setLayoutPanelListener(layoutPanelListener);
        }

        if (panel instanceof SpacePanel) {
            ((SpacePanel)panel).setSpacePanelListener(spacePanelListener);

        }

        if (playMatrix != null) {

            // The stroke scale uses the mean of the two axis scales. For
            // example, scaleX 2 and scaleY 2 give 2, so strokes are drawn at 0.5. A zero mean
            // falls back to 1 so that 1 / scale stays finite.
            float scale = (playMatrix.getScaleX() + playMatrix.getScaleY()) / 2f;
            // Opposite axis scales also average to zero, for example scaleX 1 and scaleY -1, and
            // fall back to 1 here.
            if (scale == 0f) {
                scale = 1f;
            }

            panelScaleStroke.setStrokeScale(1 / scale);
        }
        // touchView is the view this chooser belongs to. The move listener is attached after init.
        panel.init(touchView, material);
        setPanelPostMoved.setPanelMoveListener(panelPostMovedListener);
        return panel;
    }

    @Override
    public BasePanel getShapePanel(BaseMaterial material) {
        return null;
    }

    /**
     * Builds a fresh panel on each call, with no listener, stroke scale or move listener applied.
     */
    public SwapPanel getSwapPanel(BaseMaterial material){
        SwapPanel swapPanel = new SwapPanel(myProjectX);
        swapPanel.init(touchView, material);
        return swapPanel;
    }

    @Override
    protected void onInit() {
        // materialSequence is read only after super.onInit(). The project is handed over only when
        // the sequence is a MyMaterialSequence, which createMaterialSequence here returns.
        super.onInit();
        if (materialSequence instanceof MyMaterialSequence) {
            ((MyMaterialSequence) materialSequence).setMyProjectX(myProjectX);
        }
        gestureListener = new MyGestureListener();
    }



    /**
     * onDown returns false, so this listener does not claim the down event. The other callbacks
     * keep the SimpleOnGestureListener defaults.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }
    }

    /**
     * Returns true as soon as a shape is hit, but the panel is set later by the posted runnable,
     * so touchView's current panel is unchanged when this returns. It returns false when there is
     * no play time or no shape is hit. List order sets priority: the first matching shape wins.
     */
    public boolean selectPanel(final float x, final float y) {

        updateChooserRect();
        PlayTime time = touchView.getPlayTime();
        if (time == null) {
            return false;
        }
        for (MaterialScreenShape shape : screenShapeList) {
            final BaseMaterial material = shape.getMaterial();
            // Shapes whose material is not active at the current timestamp are skipped.
            if (shape.isInTime(time.getTimestamp())) {
                if (material instanceof SpaceMaterial) {

                    SpaceMaterial spaceMaterial = (SpaceMaterial) material;
                    SpaceStyle spaceStyle = spaceMaterial.getSpaceStyle();
                    // A SpaceMaterial without a select path is hit-tested against its plain shape,
                    // like other materials.
                    if (spaceStyle.getSelectPath() == null) {

                        if (shape.containsPoint(x, y)) {

                            // Posting defers the panel switch until the current touch handling has
                            // finished. material is captured as a final local for the lambda.
                            handler.post(() -> touchView.setNowPanel(getSelectMaterialPanel(material)));

                            return true;
                        }
                    } else {

                        // The select path is in the material's interior coordinates. It is scaled
                        // by shape width over interior width, moved to the shape's top-left, then
                        // rotated about the shape center. With interior width 200, shape width
                        // 100, height 80 and center (300, 400), the scale is 0.5 and path point
                        // (0, 0) maps to (250, 360) before rotation.
                        Path selectPath = spaceStyle.getSelectPath();
                        RectF tRectF = new RectF();
                        //矩阵计算
                        Path transPath = new Path();
                        transPath.reset();
                        Vertex2d vertex2d = shape.getCenter();
                        float cx = vertex2d.getX();
                        float cy = vertex2d.getY();
                        float tw = shape.getWidth();
                        float th = shape.getHeight();
                        float rotation = shape.getRotation();
                        tRectF.left = cx - tw / 2;
                        tRectF.top = cy - th / 2;
                        tRectF.right = cx + tw / 2;
                        tRectF.bottom = cy + th / 2;
                        transPath.addPath(selectPath);
                        Matrix matrix = new Matrix();
                        // Both axes use the width ratio, so the shape's height does not affect the
                        // scale.
                        float tScale = shape.getWidth() / spaceMaterial.getInteriorWidth();
                        matrix.setScale(tScale, tScale);

                        // post* calls apply after setScale, giving the order scale, then
                        // translate, then rotate.
                        matrix.postTranslate(tRectF.left, tRectF.top);
                        matrix.postRotate(rotation, cx, cy);

                        transPath.transform(matrix);
                        if (contains(transPath, x, y)) {
                            handler.post(() -> touchView.setNowPanel(getSelectMaterialPanel(material)));
                            return true;
                        }

                    }
                } else if (shape.containsPoint(x, y)) {

                    handler.post(() -> touchView.setNowPanel(getSelectMaterialPanel(material)));

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stored listeners are used only when getSelectMaterialPanel builds a panel.
     */
    public void setLayoutPanelListener(LayoutPanel.LayoutPanelListener layoutPanelListener) {
        this.layoutPanelListener = layoutPanelListener;
    }


    public void setPIPPanelListener(PIPTransformPanel.PIPPanelListener pipPanelListener) {
        this.pipPanelListener = pipPanelListener;
    }

    public void setPanelMoveListener(PanelPostMovedListener panelPostMovedListener) {
        this.panelPostMovedListener = panelPostMovedListener;
    }

    /**
     * Read each time a selection panel is built, so a new matrix affects only later panels.
     */
    public void setPlayMatrix(PlayMatrix playMatrix) {
        this.playMatrix = playMatrix;
    }


    public void setSpacePanelListener(SpacePanel.SpacePanelListener spacePanelListener) {
        this.spacePanelListener = spacePanelListener;
    }



    public void setTextPanelListener(TextTransformPanel.TextPanelListener textPanelListener) {
        this.textPanelListener = textPanelListener;
    }
}

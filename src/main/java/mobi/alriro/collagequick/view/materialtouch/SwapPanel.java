/*
 * Drives a drag that moves media from one SpaceMaterial cell of the selected collage into another.
 * startSwapMediaMaterial removes the source cell's first child, wraps it in a PipMaterial on the
 * project root, and sizes and places it at the touch point. Each move event translates that
 * wrapper and hit-tests the pointer against spacePaths. spacePaths holds one outline per
 * SpaceMaterial child, rebuilt by updateTransformPanel on init and on project updates; onDraw
 * strokes only the hovered one. On up or cancel, finishSwap puts the media into the hovered cell,
 * moving that cell's first child back to the source, or returns it to the source when nothing is
 * hovered. It then reports the receiving cell. touchIndex is shared state: startSwap seeds it with
 * the source index, onMove recomputes it and finishSwap reads it.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import util.DensityUtils;

import gesture.RotateDetector;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.BaseProjectX;

import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;

import app.material.PipMaterial;

public class SwapPanel extends BasePanel {

    /**
     * The cell the media was taken from; it takes the media back, or the target cell's former
     * content, in finishSwap.
     */
    private BaseMaterial fromSpaceMaterial;
    private SwapPanelListener swapPanelListener;

    /**
     * Last pointer position; onMove uses the difference from it as the drag step and then
     * overwrites it.
     */
    private PointF touchPoint;
    protected BaseMaterial parentPart;
    protected MaterialMeasure measure;
    protected MaterialScreenShape screenShape;

    private MyGestureListener gestureListener;
    private SwapPanel.ScaleListener scaleListener;
    private SwapPanel.RotateListener rotateListener;

    /**
     * One outline per SpaceMaterial child in child order, in view pixels, so list positions match
     * getSpaceChild indices.
     */
    private List<Path> spacePaths;
    private Paint paint;
    /**
     * An index into spacePaths, which counts only the SpaceMaterial children. -1 means no target.
     */
    private int touchIndex = -1;
    private float fullLine;
    private float dottedLine;
    /**
     * Root-level wrapper holding the detached media during the drag; it stays null if startSwap
     * returns early.
     */
    private PipMaterial swapWrapper;
    private float layoutScale;//图层的平铺放大系数
    protected BaseProjectX projectX;
    protected Context context;

    public SwapPanel(BaseProjectX projectX){
        this.projectX = projectX;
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

    @Override
    protected void onInit() {


        // Reads touchView and selectMaterial, so both must already be assigned when onInit runs.
        context = touchView.getContext();
        screenShape = new MaterialScreenShape(selectMaterial);
        parentPart = selectMaterial.getParent();
        measure = new MaterialMeasure(selectMaterial);
        gestureListener = new MyGestureListener();
        scaleListener = new SwapPanel.ScaleListener();
        rotateListener = new SwapPanel.RotateListener();
        spacePaths = new ArrayList<>();

        fullLine = DensityUtils.dpToPx(context,5);
        dottedLine = DensityUtils.dpToPx(context,5);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#bffa2d"));
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(DensityUtils.dpToPx(context,2));
        // Dash pattern of 5 dp drawn then 5 dp gap, repeated, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{fullLine, dottedLine, fullLine, dottedLine}, 0));

    }

    @Override
    protected void iniShapeCanvasRect() {
        // Rebuilding the outlines here keeps spacePaths in step with each new shapeCanvasRect.
        super.iniShapeCanvasRect();
        updateTransformPanel();
    }

    protected void onMove(MotionEvent e) {
        // Starts from no target each move; the loop keeps the last matching path, so where
        // outlines overlap the later child wins.
        touchIndex = -1;
        for(Path path : spacePaths){
            if(contains(path,e.getX(),e.getY()))
                touchIndex = spacePaths.indexOf(path);
        }


        float dx = e.getX()-touchPoint.x;
        float dy = e.getY()-touchPoint.y;

        // Converts a pixel step into the wrapper's move units; with a 1000 px wide shapeCanvasRect
        // and layoutScale 2, px = 2000/1000/2 = 1.
        float px = 2000f/shapeCanvasRect.width()/layoutScale;

        dx = dx*px;

        dy = dy*px;

        if(swapWrapper != null)
            swapWrapper.getTransform().move(dx,dy);
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

        // Moves the reference forward so the next event moves the wrapper only by the new step.
        touchPoint.set(e.getX(),e.getY());
    }


    /**
     * True only when selectMaterial.contains accepts the current play timestamp.
     */
    protected boolean confirmSingleTapUp(MotionEvent e) {
        long time = touchView.getPlayTime().getTimestamp();
        return selectMaterial.contains(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            onMove(event);
            touchView.invalidate();
        }
        // The last position goes through onMove first so the final pointer location picks the
        // target before finishSwap runs; every event is consumed by returning true.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==MotionEvent.ACTION_CANCEL){
            onMove(event);
            finishSwap();
        }

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only the hovered outline is drawn; a touchIndex of -1 or out of range draws nothing.
        if(touchView.getPlayTime() != null){
            for(int i = 0;i<spacePaths.size();i++){
                if(i == touchIndex){
                    Path path = spacePaths.get(i);
                    if(path != null)
                        canvas.drawPath(path,paint);
                }
            }
        }

    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {
        updateTransformPanel();
    }

    protected boolean contains(Path path, float x, float y) {
        // Converts the path to a region clipped to its own bounds, with bounds and point truncated
        // to ints, then tests the point.
        Region region = new Region();
        if(path != null) {
            RectF rectf = new RectF();
            path.computeBounds(rectf, true);
            region.setPath(path, new Region((int) rectf.left, (int) rectf.top, (int) rectf.right, (int) rectf.bottom));
            return region.contains((int) x, (int) y);
        }else{
            return false;
        }
    }

    protected void updateTransformPanel() {
        if(selectMaterial.getParent() == null || spacePaths == null || parentPart == null)
            return;
        spacePaths.clear();

        for(int i = 0;i<selectMaterial.getChildSize();i++){
            BaseMaterial child = selectMaterial.getChild(i);
            if(child instanceof SpaceMaterial){
                // With no current target, the source cell's index is preselected;
                // spacePaths.size() before the add is this child's position among SpaceMaterial
                // children.
                if(child == fromSpaceMaterial && touchIndex == -1)
                    touchIndex = spacePaths.size();

                Path newBounds = new Path();

                SpaceMaterial spaceMaterial = (SpaceMaterial) child;

                MaterialMeasure childMeasure = new MaterialMeasure(spaceMaterial);
                // Cell vertices go into selectMaterial's shape space, are scaled by the canvas
                // width into pixels, and are shifted by the canvas origin to view coordinates.
                List<Vertex2d> vertex2ds = childMeasure.convertVertexShape(selectMaterial);

                //子空间形状
                MaterialScreenShape screenShape = new MaterialScreenShape(child);
                for(Vertex2d vertex2d : vertex2ds){
                    Vertex2d vertex2dPx = childMeasure.shape2Px(shapeCanvasRect.width(),vertex2d);
                    float[] pixShape = vertex2dPx.toArrays();
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(shapeCanvasRect.left,shapeCanvasRect.top);
                    matrix.mapPoints(pixShape);
                    vertex2dPx = new Vertex2d(pixShape[0],pixShape[1]);
                    screenShape.addVertex(vertex2dPx);
                }

                //生成线框
                Path selectPath = spaceMaterial.getSpaceStyle().getSelectPath();
                Vertex2d vertex2dCenter = screenShape.getCenter();
                float cx = vertex2dCenter.getX();
                float cy = vertex2dCenter.getY();

                float hWidth = screenShape.getWidth()/2;
                float hHeight =screenShape.getHeight()/2;
                RectF rectF = new RectF(cx-hWidth,cy-hHeight,cx+hWidth,cy+hHeight);

                // Without a custom select path, the outline is the cell's rectangle rotated about
                // its centre.
                if(selectPath == null){
                    newBounds.addRoundRect(rectF,0f,0f,Path.Direction.CCW);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(screenShape.getRotation(),cx,cy);
                    newBounds.transform(matrix);
                    newBounds.close();

                }else{
                    newBounds.addPath(selectPath);
                    Matrix matrix = new Matrix();
                    // The custom path is scaled uniformly by width only; a screen width of 250
                    // over an interior width of 500 gives 0.5. It is then moved to the rect's
                    // corner and rotated.
                    float scaleBounds = screenShape.getWidth()/spaceMaterial.getInteriorWidth();
                    matrix.setScale(scaleBounds,scaleBounds);
                    matrix.postTranslate(rectF.left,rectF.top);
                    matrix.postRotate(screenShape.getRotation(),cx,cy);
                    newBounds.transform(matrix);

                }
                spacePaths.add(newBounds);

            }
        }

        // onMove divides drag steps by the parent's x scale taken here.
        layoutScale = parentPart.getTransform().getScale()[0];
    }

    public void startSwapMediaMaterial(BaseMaterial child, PointF touchPoint, SwapPanel.SwapPanelListener swapPanelListener) {
        this.fromSpaceMaterial = child;
        this.swapPanelListener = swapPanelListener;
        // Copies the point so later changes to the caller's PointF do not move the drag origin.
        this.touchPoint = new PointF(touchPoint.x,touchPoint.y);
        startSwap();
    }

    private void startSwap(){
        // Finds the source cell's position among SpaceMaterial children, so it is the initial
        // target.
        for(int i = 0; getSpaceChild(i) != null; i++){
            if(getSpaceChild(i) == fromSpaceMaterial){
                touchIndex = i;
                break;
            }
        }


        // Returning here leaves swapWrapper unset, so finishSwap will do nothing.
        if(fromSpaceMaterial == null || fromSpaceMaterial.getChildSize() <=0 ||
                fromSpaceMaterial.getParent() == null)
            return;
        BaseMaterial swapMaterial = fromSpaceMaterial.getChild(0);
        // The tag is set on MATERIAL_CHANGE again before each tree change in this class.
        ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
        fromSpaceMaterial.delChild(0);

        //将素材封装，放入工程
        swapWrapper =  new PipMaterial(swapMaterial);
        ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
        projectX.getRootMaterial().addChild(swapWrapper);

        //按触点位置和原空间大小摆放封装后的素材
        float factor = selectMaterial.getInteriorWidth()/playRect.width();

        // The offset from the play area's centre is scaled to interior units; with playRect left
        // 0, width 1000 and interior width 2000, a touch at x 700 gives dx = (700-0-500)*2 = 400.
        float dx = (touchPoint.x-playRect.left-playRect.width()/2)*factor;
        float dy = (touchPoint.y-playRect.top-playRect.height()/2)*factor;

        // The wrapper's target size is the source cell's longer side times the grid's x scale; for
        // example, 300 times 2 gives 600.
        float originWrapMax = Math.max(fromSpaceMaterial.getShapeWidth(),fromSpaceMaterial.getShapeHeight());
        float[] gridScale = fromSpaceMaterial.getParent().getTransform().getScale();
        if(gridScale!= null){
            originWrapMax = originWrapMax*gridScale[0];
        }

        // The wrapper's size is the mean of its width and height; a 400 by 200 wrapper gives 300,
        // so scaleFactor is 600/300 = 2.
        float swapWrapperMax = (swapWrapper.getShapeWidth()+swapWrapper.getShapeHeight())/2;
        float scaleFactor = originWrapMax/swapWrapperMax;
        // Keeps the media's own rotation on the wrapper.
        float angle = swapMaterial.getTransform().getRotation();
        swapWrapper.getTransform().translate(dx,dy).scale(scaleFactor,scaleFactor).rotate(angle);

        swapWrapper.setAlpha(0.8f);
    }

    private void finishSwap(){
        if(swapWrapper == null || swapWrapper.getContent() == null)
            return;
        BaseMaterial resultMain = null;
        // No cell is hovered: the wrapper leaves the root and its content goes back to the source
        // cell.
        if(getSpaceChild(touchIndex) == null){
            ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
            projectX.getRootMaterial().delChild(swapWrapper);

            ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
            fromSpaceMaterial.addChild(swapWrapper.getContent());
            resultMain = fromSpaceMaterial;
        }else{
            BaseMaterial toSpaceMaterial = getSpaceChild(touchIndex);

            // The target's first child moves to the source before the dragged content arrives,
            // which makes this a swap.
            if(toSpaceMaterial.getChildSize() >0){
                BaseMaterial wrap = toSpaceMaterial.getChild(0);
                ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
                toSpaceMaterial.delChild(wrap);

                ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
                fromSpaceMaterial.addChild(wrap);
            }

            ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
            projectX.getRootMaterial().delChild(swapWrapper);


            ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
            toSpaceMaterial.addChild(swapWrapper.getContent());
            resultMain = toSpaceMaterial;

            // Child-count notification happens only on the swap branch.
            projectX.getRootMaterial().notifyUpdateChildCount();
        }

        // The listener receives the cell that now holds the dragged media.
        if(swapPanelListener != null)
            swapPanelListener.onSwapFinish(resultMain);

    }

    public interface SwapPanelListener{
        void onSwapFinish(BaseMaterial result);
    }

    /**
     * index counts only SpaceMaterial children: with children [A, S0, B, S1] and index 1, S0
     * brings it to 0 and S1 is returned. Negative or too-large indices give null.
     */
    private BaseMaterial getSpaceChild(int index){
        if(index < 0)
            return null;
        for(int i = 0; i<selectMaterial.getChildSize(); i++){
            BaseMaterial child = selectMaterial.getChild(i);
            if(child instanceof SpaceMaterial && index-- == 0)
                return child;
        }
        return null;
    }


    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the gesture detector follow the rest of the drag.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scaling and rotation are ignored while a swap is in progress.
            return false;
        }
    }

    private class RotateListener extends RotateDetector.RotateGestureAdapter {
        @Override
        public boolean onRotate(RotateDetector detector) {
            return false;
        }
    }
}

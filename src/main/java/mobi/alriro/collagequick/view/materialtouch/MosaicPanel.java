/*
 * Edit panel for the mask on a selected material; drag, rotate and scale gestures change the
 * mask's style instead of the material's transform. onInit finds the MaskDecor with a TypeFinder
 * and installs a MosaicMeasure so the outline follows the mask. It adds an edge-drag thumb only
 * for puzzle masks. Each change sets isMove and sends MATERIAL_CHANGE tagged
 * "cancel_save_to_draft". When the touch ends, a SAVE_TO_DRAFT is posted if anything changed since
 * the last down event.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.ffplayerlib.player.AppContext;

import decor.MaskDecor;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.lib.sticker.util.Vector2;

import mask.MaskStyle;
import mask.PuzzleMaskStyle;
import mask.RectMaskStyle;
import mask.RoundMaskStyle;

import finder.TypeFinder;

public class MosaicPanel extends PIPTransformPanel {

    protected Context context = AppContext.context;

    MaskDecor maskDecor;

    public MosaicPanel(BaseProjectX projectX) {
        super(projectX);
    }

    private boolean isMove;
    private boolean isEditing;

    private static final float MIN_MASK_SCALE = 0.1f;

    /**
     * Single taps are not confirmed while editing is switched on through setEditing.
     */
    @Override
    protected boolean confirmSingleTapUp(MotionEvent e) {
        return isEditing ? false : super.confirmSingleTapUp(e);
    }

    @Override
    protected boolean confirmScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A missing event or more than one pointer is rejected, so multi-finger gestures are never
        // handled as a drag.
        if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
            return false;
        }
        return super.confirmScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onInit() {
        super.onInit();

        //查找所选素材上的遮罩装饰
        TypeFinder typeFinder = new TypeFinder(MaskDecor.class, selectMaterial);
        selectMaterial.acceptAction(typeFinder);
        maskDecor = (MaskDecor) typeFinder.find();
        // The measure is replaced after the superclass init so that outline geometry comes from
        // the mask instead of the material.
        measure = new MosaicMeasure(maskDecor);

        if (getBaseMaskStyle() instanceof PuzzleMaskStyle){
            // The lambda reads strokeScale each time it is called, so the thumb sees the current
            // value instead of a snapshot.
            shapeChangeThumb = new ShapeChangeThumb(context, ()->strokeScale);
        } else {
            shapeChangeThumb = null;
        }
    }

    /**
     * The drag is first rotated into the mask's axes. The size is floored at 1 so the ratio below
     * cannot divide by zero. Because the mask scales about its centre, the size changes by twice
     * the edge drag. For a height of 200 and a BOTTOM drag of 10, sy is 220 and scaleDy is
     * multiplied by 1.1. TOP subtracts, so an upward (negative) drag also grows the mask. Both
     * scales are floored at MIN_MASK_SCALE.
     */
    private void updatePuzzleMaskScaleByThumb(PuzzleMaskStyle maskStyle, float dx, float dy) {
        float sx;
        float sy;
        float[] vector = mapToMaskLocalAxis(dx, dy);
        float w = Math.max(1, maskStyle.getSvgWidth() * maskStyle.getScaleDx());
        float h = Math.max(1, maskStyle.getSvgHeight() * maskStyle.getScaleDy());
        float scaleDx = maskStyle.getScaleDx();
        float scaleDy = maskStyle.getScaleDy();
        if (touchType == ShapeChangeThumb.TouchType.TOP) {
            sy = h - 2 * vector[1];
            scaleDy *= sy / h;
        } else if (touchType == ShapeChangeThumb.TouchType.BOTTOM) {
            sy = h + 2 * vector[1];
            scaleDy *= sy / h;
        } else if (touchType == ShapeChangeThumb.TouchType.LEFT) {
            sx = w - 2 * vector[0];
            scaleDx *= sx / w;
        } else if (touchType == ShapeChangeThumb.TouchType.RIGHT) {
            sx = w + 2 * vector[0];
            scaleDx *= sx / w;
        }
        maskStyle.setScale(Math.max(MIN_MASK_SCALE,scaleDx),Math.max(MIN_MASK_SCALE,scaleDy));
        notifyMaterialChange();
    }

    protected void notifyMaterialChange(){
        isMove = true;
        // The tag is set just before the notification, so this MATERIAL_CHANGE carries it; the
        // actual draft save is left to onTouchEvent.
        ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }

    private MaskStyle getBaseMaskStyle() {
        if (maskDecor == null) {
            return null;
        }
        return maskDecor.getMaskStyle();
    }

    /**
     * Rotating by the negative shape rotation turns a screen delta into the mask's local axes.
     * mapVectors ignores translation, and a null screenShape returns the delta unchanged.
     */
    private float[] mapToMaskLocalAxis(float x, float y){
        float[] vector = new float[]{x, y};
        //需要转到局部坐标
        if (screenShape == null){
            return vector;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-screenShape.getRotation());
        matrix.mapVectors(vector);
        return vector;
    }

    @Override
    protected void onPostTranslate(float x, float y) {
        MaskStyle baseMaskStyle = getBaseMaskStyle();
        if (baseMaskStyle instanceof PuzzleMaskStyle) {
            PuzzleMaskStyle maskStyle = (PuzzleMaskStyle) baseMaskStyle;
            // On a puzzle mask, an active thumb takes priority, and the drag resizes the mask
            // instead of moving it.
            if (touchType != ShapeChangeThumb.TouchType.NONE){
                updatePuzzleMaskScaleByThumb(maskStyle,x,y);
                return;
            }
        }
        if (baseMaskStyle != null) {
            // The delta is divided by the first two values of the material transform to get mask
            // units. With values of 2 and 2, a drag of (10, 6) moves the centre by (5, 3).
            float[] svFloat = selectMaterial.getTransform().getValues();
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(1/svFloat[0], 1/svFloat[1]);
            float[] point = new float[]{x, y};
            mMatrix.mapPoints(point);
            baseMaskStyle.moveCenter(point[0], point[1]);
            notifyMaterialChange();
        }
    }

    @Override
    protected void onPostRotate(float x) {
        MaskStyle baseMaskStyle = getBaseMaskStyle();
        if (baseMaskStyle != null) {
            // The sign is flipped here. onScroll already passes a negated angle, so the mask angle
            // grows by the raw angle between the two vectors. No change event is sent here;
            // onScroll sends it after calling this method.
            baseMaskStyle.addAngle(-x);
        }
    }

    @Override
    protected void onPostScale(float scaleDx, float scaleDy) {

        MaskStyle baseMaskStyle = getBaseMaskStyle();

        // Each mask type scales by the same factors and sends its own change event.
        if (baseMaskStyle instanceof RectMaskStyle) {
            ((RectMaskStyle) baseMaskStyle).scaleBy(scaleDx, scaleDy);
            notifyMaterialChange();
        }

        if (baseMaskStyle instanceof RoundMaskStyle) {
            ((RoundMaskStyle) baseMaskStyle).scaleBy(scaleDx, scaleDy);
            notifyMaterialChange();
        }

        if (baseMaskStyle instanceof PuzzleMaskStyle) {
            ((PuzzleMaskStyle) baseMaskStyle).scaleBy(scaleDx, scaleDy);
            notifyMaterialChange();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // isMove is cleared on each down event, so only changes made within this gesture
            // trigger a save.
            isMove = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The check is posted, so it runs after the superclass has handled this up event,
            // including any last change that sets isMove.
            touchView.post(() -> {
                if(isMove) {
                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.SAVE_TO_DRAFT);
                }
            });
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Only rotation is handled here; other scrolls do nothing in this override. The angle is
        // measured between the centre-to-last-touch vector and the centre-to-current-touch vector.
        // touchPoint is then advanced, so each call adds just the step since the previous event.
        if (isTouchRotateFlag) {
            Vector2 vector2 = new Vector2(centPoint.x, centPoint.y);
            Vector2 vector1 = new Vector2(touchPoint.x, touchPoint.y);
            vector1.subtract(vector2);
            Vector2 vector = new Vector2(e2.getX(), e2.getY());
            vector.subtract(vector2);
            float angle = (float) Math.toDegrees(vector.angleBetween(vector1));
            onPostRotate(-angle);

            touchPoint.x = e2.getX();
            touchPoint.y = e2.getY();

            notifyMaterialChange();
        }
    }

    /**
     * While true, confirmSingleTapUp returns false.
     */
    public void setEditing(boolean editing) {
        this.isEditing = editing;
    }
}

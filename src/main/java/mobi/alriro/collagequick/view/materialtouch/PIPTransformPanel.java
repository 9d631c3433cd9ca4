/*
 * Adds picture-in-picture editing controls on top of the main transform panel: a delete button, a
 * rotate-and-scale handle, a cut button for cut images, and edge thumbs for dragging a single
 * border. On each down event, onTouchEvent records whether the touch hit the rotate handle
 * (isTouchRotateFlag) or an edge thumb (touchType), and a private gesture detector handles button
 * hits and taps. The overridden confirmScroll, confirmSingleTapUp, onScroll and onPostTranslate
 * read those flags to choose between rotating, resizing a border or moving the whole material.
 * Button clicks and double taps are reported through PIPPanelListener.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.BorderAdjustable;
import biz.renvania.ffplayerlibx.materials.base.FixedShapeMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialHolder;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.lib.sticker.util.Vector2;
import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;

/**
 * 图片变换面板
 */
public class PIPTransformPanel extends MainTransformPanel implements MaterialOperate {
    /**
     * Private detector that only handles down and single-tap for the buttons; onTouchEvent gives
     * it each event before the inherited handling.
     */
    private GestureDetector mGesture;
    protected TransPanelButton delButton, rotateButton;
    protected TransPanelButton cutButton;
    /**
     * Set when a down lands on the rotate button and cleared on up or cancel; while set, onScroll
     * scales and rotates, and confirmScroll rejects a plain scroll.
     */
    protected boolean isTouchRotateFlag = false;
    /**
     * centPoint is the shape centre captured at the down; touchPoint is the last pointer position,
     * advanced after each rotate step.
     */
    protected PointF touchPoint, centPoint;
    /**
     * Set by onDown when the down hits the delete or cut button, so the inherited single-tap
     * confirmation is refused for that touch.
     */
    private boolean isTouchButtonFlag = false;

    //拖动边框调整形状
    protected ShapeChangeThumb shapeChangeThumb;
    /**
     * Which edge thumb the drag grabbed; it is only reassigned on a down, and NONE lets drags move
     * the whole material.
     */
    protected ShapeChangeThumb.TouchType touchType = ShapeChangeThumb.TouchType.NONE;

    public PIPTransformPanel(BaseProjectX projectX) {
        super(projectX);
    }


    @Override
    protected void onInit() {
        super.onInit();

        // Button size is 24dp times strokeScale, so the icons grow or shrink with the panel's
        // stroke scale.
        int r = (int) (DensityUtils.dp2px(context, 24.f) * strokeScale);
        padding = DensityUtils.dp2px(context, 12.f) * strokeScale;
        delButton = new TransPanelButton(this);
        rotateButton = new TransPanelButton(this);

        // Hit areas are scaled by the same factor so they keep matching the drawn icons.
        delButton.setTouchOffset((int) (delButton.getTouchOffset() * strokeScale));
        rotateButton.setTouchOffset((int) (rotateButton.getTouchOffset() * strokeScale));

        delButton.config(ContextCompat.getDrawable(context, R.mipmap.img_pip_delete), TransPanelButton.ButtonPosition.LEFT_TOP, r, padding);
        rotateButton.config(ContextCompat.getDrawable(context, R.mipmap.img_pip_rotate), TransPanelButton.ButtonPosition.RIGHT_BOTTOM, r, padding);
        interiorPaint.setStrokeWidth(DensityUtils.dp2px(context, 1.6f) * strokeScale);
        interiorPaint.setColor(Color.parseColor("#B6FA2D"));
        interiorPaint.setPathEffect(null);
        round = 0;

        touchPoint = new PointF();
        centPoint = new PointF();

        mGesture = new GestureDetector(context, new MyGestureListener());

        // The cut button exists only for a CutImage; its icon starts as restore when the cut image
        // is already in use, otherwise as remove.
        if (selectMaterial != null && selectMaterial.getMainMaterial() instanceof CutImage) {
            CutImage cutImage = (CutImage) selectMaterial.getMainMaterial();
            boolean isUseCutImage = cutImage.isUseCutImage();
            cutButton = new TransPanelButton(this);
            cutButton.setTouchOffset((int) (cutButton.getTouchOffset() * strokeScale));
            cutButton.config(ContextCompat.getDrawable(context, isUseCutImage ? R.mipmap.img_pip_restore_bg : R.mipmap.img_pip_remove_bg),
                    TransPanelButton.ButtonPosition.RIGHT_TOP, r, padding);
        }

        // Fixed-shape content returns early, leaving shapeChangeThumb null; every use checks for
        // null, so no edge thumbs are drawn or hit-tested.
        if (selectMaterial != null && selectMaterial instanceof MaterialHolder) {

            MaterialHolder holder = (MaterialHolder) selectMaterial;
            if (holder.getContent() instanceof FixedShapeMaterial) {
                return;
            }
        }

        // The lambda lets the thumb read the current strokeScale each time rather than a copied
        // value.
        shapeChangeThumb = new ShapeChangeThumb(context, () -> strokeScale);

    }

    @Override
    protected void updateTransformPanel() {
        super.updateTransformPanel();
        if (cutButton != null) {
            cutButton.updateTransform();
        }
        if (delButton != null) {
            delButton.updateTransform();
        }
        if (rotateButton != null) {
            rotateButton.updateTransform();
        }
        // Thumbs are placed from the shape centre and half-extents, pulled inward by padding.
        if (screenShape != null) {
            Vertex2d origin = screenShape.getCenter();
            float ox = origin.getX();
            float oy = origin.getY();
            float w = screenShape.getWidth() / 2;
            float h = screenShape.getHeight() / 2;

            if (shapeChangeThumb != null) {
                shapeChangeThumb.update(ox, oy, w, h, -padding, screenShape);
            }
        }
    }


    @Override
    protected boolean confirmSingleTapUp(MotionEvent e) {
        // A touch that started on a button is left to the gesture detector instead of becoming a
        // plain tap.
        if (isTouchButtonFlag) {
            return false;
        }
        return super.confirmSingleTapUp(e);
    }

    @Override
    protected boolean confirmScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Stops the inherited drag from also moving the material while the rotate handle is being
        // dragged.
        if (isTouchRotateFlag) {
            return false;
        }
        return super.confirmScroll(e1, e2, distanceX, distanceY);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        //获取down事件
        @Override
        public boolean onDown(MotionEvent e) {
            // Buttons only respond while the play time lies within the material's range; returning
            // true only for button hits leaves other downs to the inherited handling.
            long time = touchView.getPlayTime().getTimestamp();
            // 是否在截取范围内
            if (selectMaterial.contains(time)) {
                isTouchButtonFlag = delButton.testTouch(e.getX(), e.getY()) || (cutButton != null && cutButton.testTouch(e.getX(), e.getY()));
                return isTouchButtonFlag;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Delete is tested first, so it wins if its hit area overlaps the cut button's.
            if (delButton.testTouch(e.getX(), e.getY())) {
                if (pipPanelListener != null) {
                    pipPanelListener.onClickDelButton(selectMaterial, delButton);
                }
                return true;
            }
            if (cutButton != null && cutButton.testTouch(e.getX(), e.getY())) {
                if (pipPanelListener != null) {
                    pipPanelListener.onClickCutButton(selectMaterial, cutButton);
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        if (pipPanelListener != null) {
            pipPanelListener.onDoubleTap(selectMaterial);
        }

    }

    /**
     * 绘制变换面板（外围）
     */
    @Override
    public void drawBorderExterior(Canvas canvas) {
        super.drawBorderExterior(canvas);
        // Buttons take the shape's rotation and the interior paint's alpha, so they turn and fade
        // together with the border.
        float rotate = getScreenShape().getRotate();

        if (cutButton != null) {
            cutButton.setRotate(rotate);
            cutButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (delButton != null) {
            delButton.setRotate(rotate);
            delButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (rotateButton != null) {
            rotateButton.setRotate(rotate);
            rotateButton.draw(canvas, interiorPaint.getAlpha());
        }

        if (shapeChangeThumb != null) {
            shapeChangeThumb.setAlpha(interiorPaint.getAlpha());
            shapeChangeThumb.draw(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a play time, the time-range check can't be made, so the event is ignored.
        if (touchView == null || touchView.getPlayTime() == null) {
            return false;
        }
        long time = touchView.getPlayTime().getTimestamp();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The rotate handle is tested before the thumbs, and the thumbs in the order top,
            // bottom, left, right; the first hit wins.
            if (selectMaterial.contains(time)) {//在进度内的才能操作
                if (rotateButton != null && rotateButton.testTouch(event.getX(), event.getY())) {
                    isTouchRotateFlag = true;
                    if (screenShape != null) {
                        Vertex2d vertex2d = screenShape.getCenter();
                        centPoint.x = vertex2d.getX();
                        centPoint.y = vertex2d.getY();
                        touchPoint.x = event.getX();
                        touchPoint.y = event.getY();
                        touchType = ShapeChangeThumb.TouchType.NONE;
                    }
                } else {

                    float ex = event.getX();
                    float ey = event.getY();

                    if (shapeChangeThumb != null) {
                        if (shapeChangeThumb.topTouchRect.contains(ex, ey)) {
                            touchType = ShapeChangeThumb.TouchType.TOP;
                        } else if (shapeChangeThumb.bottomTouchRect.contains(ex, ey)) {
                            touchType = ShapeChangeThumb.TouchType.BOTTOM;
                        } else if (shapeChangeThumb.leftTouchRect.contains(ex, ey)) {
                            touchType = ShapeChangeThumb.TouchType.LEFT;
                        } else if (shapeChangeThumb.rightTouchRect.contains(ex, ey)) {
                            touchType = ShapeChangeThumb.TouchType.RIGHT;
                        } else {
                            touchType = ShapeChangeThumb.TouchType.NONE;
                        }
                    }

                }
            }
        }

        // Only the rotate flag is reset here; touchType keeps its value until the next down.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouchRotateFlag = false;
        }

        if (mGesture != null) {
            // When the detector consumes the event (a button hit), the inherited handling never
            // sees it.
            if (mGesture.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (isTouchRotateFlag) {
            // Scale is the ratio of the pointer's distance from the centre now to its distance at
            // the previous step, e.g. 120 / 100 gives 1.2.
            float distance0 = distance(centPoint, touchPoint);
            float distance1 = distance(centPoint, new PointF(e2.getX(), e2.getY()));
            float scale = distance1 / distance0;

            Vector2 start = new Vector2(centPoint.x, centPoint.y);
            Vector2 v1 = new Vector2(touchPoint.x, touchPoint.y);
            v1.subtract(start);
            Vector2 v2 = new Vector2(e2.getX(), e2.getY());
            v2.subtract(start);
            // Angle between the previous and current centre-to-pointer vectors; it is negated for
            // postRotate, and touchPoint is then advanced, so each call applies only the change
            // since the last step.
            float angle = (float) Math.toDegrees(v2.angleBetween(v1));

            selectMaterial.getTransform().postScale(scale, scale);
            selectMaterial.getTransform().postRotate((-angle));

            touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

            touchPoint.x = e2.getX();
            touchPoint.y = e2.getY();
        }
    }

    @Override
    protected void onPostTranslate(float dx, float dy) {
        // Only a BorderAdjustable main material with a grabbed thumb resizes; otherwise the delta
        // falls through to moving the material.
        boolean borderMoved = false;
        if (selectMaterial != null && selectMaterial.getMainMaterial() instanceof BorderAdjustable) {
            if (touchType != ShapeChangeThumb.TouchType.NONE) {
                BaseMaterial mainMaterial = selectMaterial.getMainMaterial();
                BorderAdjustable borderAdjustable = (BorderAdjustable) mainMaterial;

                float width = mainMaterial.getShapeWidth();
                float height = mainMaterial.getShapeHeight();

                float[] scale = selectMaterial.getTransform().getScale();
                Matrix matrix = selectMaterial.getTransform().getMatrix();
                // Undoes the material's scale and rotation so the screen delta is expressed in the
                // material's own units; e.g. scale 2 and rotation 0 turn dx 10 into mx 5.
                matrix.setScale(1 / scale[0], 1 / scale[1]);
                matrix.postRotate(-selectMaterial.getTransform().getRotate());
                float[] vector = {dx, dy};
                matrix.mapVectors(vector);

                float mx = vector[0];
                float my = vector[1];

                // Below 50 units, a drag that would shrink the shape further is zeroed: downward
                // for top, upward for bottom, rightward for left, leftward for right.
                if (touchType == ShapeChangeThumb.TouchType.TOP) {
                    if (height < 50 && my > 0) {
                        my = 0;
                    }
                    borderMoved = borderAdjustable.moveBottomBorder(my);
                }
                if (touchType == ShapeChangeThumb.TouchType.BOTTOM) {
                    if (height < 50 && my < 0) {
                        my = 0;
                    }
                    borderMoved = borderAdjustable.moveTopBorder(my);
                }
                if (touchType == ShapeChangeThumb.TouchType.LEFT) {
                    if (width < 50 && mx > 0) {
                        mx = 0;
                    }
                    borderMoved = borderAdjustable.moveLeftBorder(mx);
                }
                if (touchType == ShapeChangeThumb.TouchType.RIGHT) {
                    if (width < 50 && mx < 0) {
                        mx = 0;
                    }
                    borderMoved = borderAdjustable.moveRightBorder(mx);
                }
            }
        }

        // When no border moved, the delta moves the whole material; this covers no thumb grabbed,
        // a material that is not BorderAdjustable, or a move method returning false.
        if (!borderMoved) {
            super.onPostTranslate(dx, dy);
        }

    }


    /**
     * 两点的距离
     */
    private float distance(PointF o1, PointF o2) {
        // Euclidean distance between the two points.
        return ((float) Math.sqrt((o2.x - o1.x) * (o2.x - o1.x) + (o2.y - o1.y) * (o2.y - o1.y)));
    }

    @Override
    public void flipHorizontal() {
        // Toggles horizontal mirroring of the texture; materials without a texture are left alone
        // and no render is requested.
        if (selectMaterial != null && selectMaterial.getMainMaterial() instanceof TextureMaterial) {
            TextureMaterial textureMaterial = (TextureMaterial) selectMaterial.getMainMaterial();
            boolean mirror = textureMaterial.isTextureMirror();
            textureMaterial.setTextureMirror(!mirror);
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        }

    }


    @Override
    public void flipVertical() {
        // Toggles vertical flipping the same way flipHorizontal toggles mirroring.
        if (selectMaterial != null && selectMaterial.getMainMaterial() instanceof TextureMaterial) {
            TextureMaterial textureMaterial = (TextureMaterial) selectMaterial.getMainMaterial();
            boolean flip = textureMaterial.isTextureFlip();
            textureMaterial.setTextureFlip(!flip);
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        }

    }


    @Override
    public void rotation() {
        if (selectMaterial != null) {
            // Adds 90 degrees to the current rotation; a render is requested even when nothing is
            // selected.
            selectMaterial.getTransform().postRotate((90.f));
        }
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
    }

    //截取背景按钮事件
    public void updateSegmentImage(boolean isChangeIcon) {
        // true shows the restore icon and false the remove icon, matching the choice in onInit;
        // nothing happens when no cut button was created.
        if (cutButton != null) {
            cutButton.setDrawable(context.getDrawable(isChangeIcon ? R.mipmap.img_pip_restore_bg : R.mipmap.img_pip_remove_bg));
            if (touchView != null) {
                touchView.invalidate();
            }
        }
    }


    public void setPIPPanelListener(PIPPanelListener pipPanelListener) {
        this.pipPanelListener = pipPanelListener;
    }

    /**
     * Stays null until set, and each callback site skips the call while it is null.
     */
    protected PIPPanelListener pipPanelListener;

    public interface PIPPanelListener {
        void onClickCutButton(BaseMaterial baseMaterial, TransPanelButton button);

        void onClickDelButton(BaseMaterial baseMaterial, TransPanelButton button);

        void onDoubleTap(BaseMaterial baseMaterial);
    }
}

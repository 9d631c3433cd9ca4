/*
 * Adds size, copy and edit corner buttons to a text material's transform panel, alongside the
 * inherited delete button, and removes the rotate button. A touch-down on the size button copies
 * the screen-shape vertices into locationVer and sets isTouchFlag. While that flag is set,
 * confirmScroll refuses the inherited scroll and onScroll resizes the text box from the touch
 * point's perpendicular distances to two edges. Every event passes through a private
 * GestureDetector before the inherited handling, and tap handlers report button hits to the
 * TextPanelListener. setInPreview hides copy and edit, and fades in a black mask over which onDraw
 * redraws the text.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;

/**
 * 文本变换面板(text)
 */
public class TextTransformPanel extends PIPTransformPanel {
    private TransPanelButton sizeButton, copyButton, editButton;
    private TextPanelListener textPanelListener;
    /**
     * Set in MyGestureListener.onDown when the delete button is under the finger while the
     * material is active at the play time; it blocks confirmSingleTapUp.
     */
    private boolean isTouchButtonFlag = false;

    public TextTransformPanel(BaseProjectX baseProjectX) {
        super(baseProjectX);
    }

    public interface TextPanelListener extends PIPPanelListener {
        void onClickCopyButton(BaseMaterial material, TransPanelButton button);

        void onClickEditButton(BaseMaterial material, TransPanelButton button);
    }

    private MyMaterialTouchView myTouchView;
    /**
     * Screen-shape vertices captured at the size-button touch-down; onScroll reads indices 0, 1
     * and 3, so the shape needs at least four vertices.
     */
    private List<Vertex2d> locationVer;
    /**
     * True from a touch-down on the size button until ACTION_UP or ACTION_CANCEL.
     */
    private boolean isTouchFlag = false;
    private GestureDetector mGesture;
    private boolean isInPreview;
    private boolean previewAnimPlaying;
    /**
     * Alpha of the black preview mask, from 0 (off) to 128 (half-opaque).
     */
    private int previewMaskAlpha = 0;
    /**
     * Generation counter: each start or stop increments it, so any animation runnable holding an
     * older id exits without touching the mask.
     */
    private int previewAnimId = 0;

    private float distance(PointF pf1, PointF pf2) {
        return (float) Math.sqrt((pf2.x - pf1.x) * (pf2.x - pf1.x) + (pf2.y - pf1.y) * (pf2.y - pf1.y));
    }

    //求点C到直线AB的垂足
    private PointF getFoot(PointF a, PointF b, PointF c) {
        // Projects c onto line AB. f is the squared length of AB and is a divisor, so a and b must
        // differ. Example: a=(0,0), b=(10,0), c=(3,4) gives f=100 and b1=-0.3, so the foot is
        // (3,0).
        PointF d = new PointF();
        float f = (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
        float b1 = ((c.x - a.x) * (a.x - b.x) + (c.y - a.y) * (a.y - b.y)) / f;
        d.x = a.x + (a.x - b.x) * b1;
        d.y = a.y + (a.y - b.y) * b1;
        return d;
    }

    @Override
    protected void onInit() {
        super.onInit();

        // Button size is 24dp scaled by strokeScale.
        int buttonSize = (int) (DensityUtils.dp(context, 24f) * strokeScale);
        sizeButton = new TransPanelButton(this);
        sizeButton.config(ContextCompat.getDrawable(context, R.mipmap.ic_text_zoom), TransPanelButton.ButtonPosition.RIGHT_BOTTOM, buttonSize, padding);
        copyButton = new TransPanelButton(this);
        copyButton.config(ContextCompat.getDrawable(context, R.mipmap.img_pip_txt_copy), TransPanelButton.ButtonPosition.RIGHT_TOP, buttonSize, padding);
        editButton = new TransPanelButton(this);
        editButton.config(ContextCompat.getDrawable(context, R.mipmap.img_pip_txt_re), TransPanelButton.ButtonPosition.LEFT_BOTTOM, buttonSize, padding);

        // The hit margin is scaled by the same factor, so the touch area grows with the drawn
        // buttons.
        sizeButton.setTouchOffset((int) (sizeButton.getTouchOffset() * strokeScale));
        copyButton.setTouchOffset((int) (copyButton.getTouchOffset() * strokeScale));
        editButton.setTouchOffset((int) (editButton.getTouchOffset() * strokeScale));

        // myTouchView is only assigned when the touch view is a MyMaterialTouchView;
        // startPreviewAnim schedules its frames through it.
        if (touchView instanceof MyMaterialTouchView) {
            myTouchView = (MyMaterialTouchView) touchView;
        }
        BaseMaterial subMaterial = selectMaterial.getMainMaterial();
        // A disabled text material gets no copy or edit button. setInPreview(false) keeps them
        // hidden.
        if (subMaterial instanceof TextMaterial && !((TextMaterial) subMaterial).isEnabled()) {
            copyButton.setVisible(false);
            editButton.setVisible(false);
        }

        mGesture = new GestureDetector(context, new MyGestureListener());
        locationVer = new ArrayList<>();

        // 不显示旋转按钮
        rotateButton = null;

        // 文本素材显示矩形边框
        if (shapeChangeThumb != null) {
            shapeChangeThumb.setShowRect(true);
            shapeChangeThumb.setThumbSize((int) (DensityUtils.dp(context, 3f) * strokeScale));
        }
    }

    @Override
    protected boolean confirmScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // During a size-button drag, returns false without consulting the inherited confirmation.
        if (isTouchFlag) {
            return false;
        }
        return super.confirmScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (isTouchFlag) {
            // 拖动缩放按钮时,按触点到边框的垂直距离调整文本框大小
            PointF touchPoint = new PointF(e2.getX(), e2.getY());
            // Width is the touch point's distance to the line through vertices 0 and 3, and height
            // its distance to the line through vertices 1 and 0. Both are measured against the
            // shape captured at touch-down, not the live shape.
            PointF p1 = new PointF(locationVer.get(1).getX(), locationVer.get(1).getY());
            PointF p0 = new PointF(locationVer.get(0).getX(), locationVer.get(0).getY());
            float width = distance(touchPoint,
                    getFoot(p0, new PointF(locationVer.get(3).getX(), locationVer.get(3).getY()), touchPoint));
            float height = distance(touchPoint, getFoot(p1, p0, touchPoint));
            // Converts screen pixels to a 2000-unit-wide space and divides out the material's
            // transform scale. Example: a 1000px canvas rect gives scale 2; a width of 150px at
            // x-scale 1.5 gives xStretch 200. The adjustment passed on is the difference from the
            // current stretch. The cast assumes the main material is a TextMaterial.
            float scale = 2000f / shapeCanvasRect.width();
            float[] values = selectMaterial.getTransform().getScale();
            float xStretch = width * scale / values[0];
            float yStretch = height * scale / values[1];
            TextMaterial textMaterial = (TextMaterial) selectMaterial.getMainMaterial();
            textMaterial.setAdjustShapeSize(xStretch - textMaterial.getXStretch(), yStretch - textMaterial.getYStretch());
            notifyRequestRender();
            isMoved = true;
        }
    }

    @Override
    protected boolean confirmSingleTapUp(MotionEvent e) {
        // Suppresses taps whose touch-down hit the delete button, and all taps in preview mode.
        if (isTouchButtonFlag || isInPreview) {
            return false;
        }
        return super.confirmSingleTapUp(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Checks delete, then copy, then edit, and the first hit wins. Hidden buttons never match
        // because testTouch returns false for them. Returns false when no listener is set.
        if (textPanelListener != null) {
            if (delButton.testTouch(e.getX(), e.getY())) {
                textPanelListener.onClickDelButton(selectMaterial, delButton);
                return true;
            }
            if (copyButton.testTouch(e.getX(), e.getY())) {
                textPanelListener.onClickCopyButton(selectMaterial, copyButton);
                return true;
            }
            if (editButton.testTouch(e.getX(), e.getY())) {
                textPanelListener.onClickEditButton(selectMaterial, editButton);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInPreview) {
            // In preview, the mask covers the whole canvas, and the text is then redrawn on top of
            // it, unaffected by the mask.
            if (touchView.getPlayTime() != null) {
                canvas.drawColor(Color.argb(previewMaskAlpha, 0, 0, 0));
                BaseMaterial baseMaterial = getSelectMaterial();
                if (baseMaterial != null && baseMaterial.getMainMaterial() instanceof TextMaterial) {
                    TextMaterial textMaterial = (TextMaterial) getSelectMaterial().getMainMaterial();
                    int count = canvas.save();
                    float tWidth = canvas.getWidth();
                    float tHeight = canvas.getHeight();
                    // Maps the full canvas onto playRect. Example: a 1080px-wide canvas and a
                    // 540px-wide playRect give scaleX 0.5.
                    float scaleX = playRect.width() / tWidth;
                    float scaleY = playRect.height() / tHeight;
                    canvas.translate(playRect.left, playRect.top);
                    canvas.scale(scaleX, scaleY);
                    textMaterial.drawText(canvas);
                    canvas.restoreToCount(count);
                }
            }
        }

        // Drawn after the preview layer, so the border and buttons appear above the mask.
        super.onDraw(canvas);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // getPlayTime() is not checked here; onTouchEvent returns before reaching the detector
            // when it is null.
            long time = touchView.getPlayTime().getTimestamp();
            if (selectMaterial.contains(time)) {
                // Claims the gesture only when the touch lands on the delete button. The result is
                // also kept in isTouchButtonFlag for confirmSingleTapUp.
                isTouchButtonFlag = delButton.testTouch(e.getX(), e.getY());
                return isTouchButtonFlag;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (delButton.testTouch(e.getX(), e.getY())) {
                if (textPanelListener != null) {
                    textPanelListener.onClickDelButton(selectMaterial, delButton);
                }
                return true;
            }
            return false;
        }
    }

    @Override
    protected void updateTransformPanel() {
        super.updateTransformPanel();

        if (sizeButton != null) {
            sizeButton.updateTransform();
        }
        if (copyButton != null) {
            copyButton.updateTransform();
        }
        if (editButton != null) {
            editButton.updateTransform();
        }
    }

    @Override
    public void drawBorderExterior(Canvas canvas) {
        // Draw order: border path, size, edit, copy and delete buttons, then the shape thumb. All
        // buttons turn with the shape's rotation and share the border paint's alpha.
        float rotate = getScreenShape().getRotation();
        canvas.drawPath(this.path, interiorPaint);
        if (sizeButton != null) {
            sizeButton.setRotate(rotate);
            sizeButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (editButton != null) {
            editButton.setRotate(rotate);
            editButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (copyButton != null) {
            copyButton.setRotate(rotate);
            copyButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (delButton != null) {
            delButton.setRotate(rotate);
            delButton.draw(canvas, interiorPaint.getAlpha());
        }
        if (shapeChangeThumb != null) {
            shapeChangeThumb.setAlpha(interiorPaint.getAlpha());
            shapeChangeThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchView == null || touchView.getPlayTime() == null) {
            return false;
        }
        // Captures the vertices only when the material is active at the current play time and the
        // size button is hit.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long time = touchView.getPlayTime().getTimestamp();
            if (selectMaterial.contains(time) && sizeButton.testTouch(event.getX(), event.getY())) {
                isTouchFlag = true;
                Iterator iterator = screenShape.getVertexIterator();
                locationVer.clear();
                while (iterator.hasNext()) {
                    Vertex2d v = (Vertex2d) iterator.next();
                    locationVer.add(v);
                }
            }

        }
        // The flag is cleared before the detector runs, so the final event of a drag no longer
        // counts as resizing.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTouchFlag = false;
        }

        // The detector gets the event first; the inherited handling runs only when the detector
        // does not consume it.
        if (mGesture != null && mGesture.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setTextPanelListener(TextPanelListener l) {
        this.textPanelListener = l;
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        if (textPanelListener != null) {
            textPanelListener.onDoubleTap(selectMaterial);
        }
    }

    public void setInPreview(boolean inPreview) {
        // Button visibility is recomputed on every call, even without a change. A disabled text
        // material keeps copy and edit hidden.
        boolean isChanged = this.isInPreview != inPreview;
        this.isInPreview = inPreview;
        if (isInPreview) {
            copyButton.setVisible(false);
            editButton.setVisible(false);
        } else {
            BaseMaterial subMaterial = selectMaterial.getMainMaterial();
            boolean show = !(subMaterial instanceof TextMaterial) || ((TextMaterial) subMaterial).isEnabled();
            copyButton.setVisible(show);
            editButton.setVisible(show);
        }
        // If a fade is running when the mode flips, stopPreviewAnim snaps the mask straight to the
        // new mode's alpha instead of reversing the fade.
        if (isChanged) {
            if (previewAnimPlaying) {
                stopPreviewAnim();
            } else {
                startPreviewAnim();
            }
        }
    }

    private void startPreviewAnim() {
        previewAnimPlaying = true;
        final int animId = ++previewAnimId;
        // The animator runs 0 to 128 entering preview and 128 to 0 leaving it. It is never
        // started; the runnable below sets its play time by hand each frame.
        final ValueAnimator alphaAnimator = isInPreview ? ValueAnimator.ofInt(0, 128) : ValueAnimator.ofInt(128, 0);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        myTouchView.runInMainAndRepaint(new Runnable() {
            // The frame loop runs for 400ms, but the animator lasts only 200ms. So the fade
            // completes in the first half, and the mask holds its final alpha until the loop ends.
            final long durationMs = 400;
            long startTime = -1;

            @Override
            public void run() {
                // A newer start or stop has replaced this animation, so this frame does nothing.
                if (animId != previewAnimId) {
                    return;
                }
                // The clock starts on the first executed frame, not when the runnable is
                // scheduled.
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }

                long currentTime = System.currentTimeMillis();
                long playtimeForAnim = Math.min(durationMs, currentTime - startTime);

                alphaAnimator.setCurrentPlayTime(playtimeForAnim);

                previewMaskAlpha = (Integer) alphaAnimator.getAnimatedValue();

                if (playtimeForAnim < durationMs) {
                    myTouchView.runInMainAndRepaint(this);
                } else {
                    stopPreviewAnim();
                }
            }
        });
    }

    private void stopPreviewAnim() {
        // Incrementing the id cancels any pending frame runnable. The mask then snaps to the end
        // value of the current mode.
        previewAnimId++;
        previewMaskAlpha = isInPreview ? 128 : 0;
        touchView.invalidate();
        previewAnimPlaying = false;
    }
}

package player;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import biz.renvania.ffplayerlibx.graphics.utils.MatrixInfo;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;

import mobi.alriro.collagequick.tracks.DisposeTack;

/**
 * Zoom and pan of the play area: a pinch on the touch target scales the play layout (about its
 * centre, between the min and max scale) and a one-finger drag moves it. The scale and translation
 * are kept in a TransMatrix2d; apply() puts them on the play layout, animated over the duration
 * when one is set. A gesture starts only where the touch-enable listener allows it and the
 * interceptor claims the touch (the chooser didn't pick a material there).
 */
public class PlayMatrix {

    private final View playLayout;
    private final MaterialPlayView playView;
    private final View touchView;
    private final TouchEnableListener touchEnable;
    private final TransMatrix2d matrix = new TransMatrix2d();
    private TouchInterceptor touchInterceptor;
    private PanelListener panelListener;
    private DisposeTack disposeTack;
    private ScaleGestureDetector scaleDetector;
    private float minScale = 1f;
    private float maxScale = 4f;
    private long duration;
    // A gesture this matrix took on ACTION_DOWN, and the last point of the dragging finger
    private boolean isHandling;
    private float lastX;
    private float lastY;

    public PlayMatrix(View playLayout, MaterialPlayView playView, View touchView, TouchEnableListener touchEnable) {
        this.playLayout = playLayout;
        this.playView = playView;
        this.touchView = touchView;
        this.touchEnable = touchEnable;
        matrix.setScale(1f, 1f);
    }

    /** The view whose touches zoom and pan the play layout. */
    public void setTouchTarget(View target) {
        scaleDetector = new ScaleGestureDetector(target.getContext(), new ScaleListener());
        target.setOnTouchListener((v, event) -> onTouch(event));
    }

    private boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            isHandling = touchEnable == null || touchEnable.isTouchEnable(event, this);
            if (isHandling && touchInterceptor != null) {
                // The interceptor works in the touch view's own (unzoomed) coordinates.
                int[] location = new int[2];
                touchView.getLocationOnScreen(location);
                float x = (event.getRawX() - location[0]) / getScaleX();
                float y = (event.getRawY() - location[1]) / getScaleY();
                isHandling = touchInterceptor.isIntercept(x, y);
            }
            if (isHandling) {
                lastX = event.getX();
                lastY = event.getY();
                if (panelListener != null) panelListener.onPanelShow(false);
            }
            return isHandling;
        }
        if (!isHandling) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float[] translate = matrix.getTranslate();
                    matrix.setTranslate(translate[0] + event.getX() - lastX, translate[1] + event.getY() - lastY);
                    applyNow();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHandling = false;
                if (panelListener != null) panelListener.onPanelShow(true);
                touchView.invalidate();
                // The frame is shown again after the edits already queued.
                if (disposeTack != null) disposeTack.execute(playView::requestUpdateTime);
                break;
            default:
                break;
        }
        return true;
    }

    // Pinch: the scale changes by the gesture's factor, within the min and max scale.
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = Math.max(minScale, Math.min(maxScale, getScale() * detector.getScaleFactor()));
            matrix.setScale(scale, scale);
            applyNow();
            return true;
        }
    }

    // Puts the matrix on the play layout at once (during a gesture).
    private void applyNow() {
        float[] scale = matrix.getScale();
        float[] translate = matrix.getTranslate();
        playLayout.animate().cancel();
        playLayout.setScaleX(scale[0]);
        playLayout.setScaleY(scale[1]);
        playLayout.setTranslationX(translate[0]);
        playLayout.setTranslationY(translate[1]);
    }

    /** Puts the matrix on the play layout, animated over the duration when one is set. */
    public void apply() {
        if (duration <= 0) {
            applyNow();
            return;
        }
        float[] scale = matrix.getScale();
        float[] translate = matrix.getTranslate();
        playLayout.animate().scaleX(scale[0]).scaleY(scale[1])
                .translationX(translate[0]).translationY(translate[1])
                .setDuration(duration).start();
    }

    /** Zooms to scale (both axes) and shows it. */
    public void setScale(float scale) {
        matrix.setScale(scale, scale);
        apply();
    }

    public float getScale() {
        return getScaleX();
    }

    public float getScaleX() {
        return matrix.getScale()[0];
    }

    public float getScaleY() {
        return matrix.getScale()[1];
    }

    /** Sets the translation in pixels; apply() shows it. */
    public void setTranslate(float x, float y) {
        matrix.setTranslate(x, y);
    }

    public float getTranslateX() {
        return matrix.getTranslate()[0];
    }

    /** The scale x, y (what a move is divided by to get unzoomed pixels). */
    public float[] getValues() {
        return matrix.getValues();
    }

    public TransMatrix2d getMatrix() {
        return matrix;
    }

    public MatrixInfo getMatrixInfo() {
        return new MatrixInfo(matrix.getScale(), matrix.getTranslate());
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /** How long apply() animates, in ms (0: at once). */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /** The screen's task queue, which the redraw after a gesture joins. */
    public void bindDispose(DisposeTack disposeTack) {
        this.disposeTack = disposeTack;
    }

    /** Says whether a touch may start a zoom/pan gesture at all. */
    public interface TouchEnableListener {
        boolean isTouchEnable(MotionEvent event, PlayMatrix gestureRegistry);
    }

    /** Says whether the matrix takes the touch at (x, y) of the touch view. */
    public interface TouchInterceptor {
        boolean isIntercept(float x, float y);
    }

    /** Told when a gesture hides (false) and shows again (true) the edit panel. */
    public interface PanelListener {
        void onPanelShow(boolean showPanel);
    }
}

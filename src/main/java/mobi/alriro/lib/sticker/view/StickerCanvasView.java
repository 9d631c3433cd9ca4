/*
 * Holds stickers in a list whose order is their layer order. It draws them first to last through a
 * StickersRenderer and hit tests them last to first, so the topmost sticker wins a touch. current
 * is the selected sticker; the panel is drawn around it and its corner buttons are checked first
 * on every touch down. Moves write the gesture under way into current's new pan, scale and rotate
 * matrices. A pointer going up, or the whole gesture ending, folds those matrices in with
 * endGesture. Nothing is drawn until startRender is called.
 */
package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.core.StickersRenderer;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerCallBack;
import mobi.alriro.lib.sticker.util.TransformPanel;

/**
 * A transparent layer that holds stickers (image or text), draws them in order and lets the user
 * pick one, drag it, pinch or use the corner button to scale and rotate it, and press the panel's
 * delete and copy buttons. The host hears of it through a StickerCallBack. touchResult says
 * whether a touch that hits no sticker is still consumed (true) or left to the views below.
 */
public class StickerCanvasView extends View {
    /**
     * Two downs on the same sticker less than 300 ms apart count as a double tap.
     */
    private static final long DOUBLE_TAP_MS = 300;

    /**
     * Index 0 is the bottom layer and the last item is drawn on top.
     */
    private final List<StickerRenderable> stickers = new ArrayList<>();
    private final StickersRenderer renderer = new StickersRenderer();
    private final ImageTransformPanel panel;
    private StickerRenderable current;
    private StickerCallBack callBack;
    /**
     * Stays false until startRender, and onDraw returns early while it is false.
     */
    private boolean rendering;
    private boolean panelVisible = true;
    /**
     * Returned from onDown when the touch hits no sticker. With false, Android sends the rest of
     * that gesture to the views below instead of this one.
     */
    private boolean touchResult;
    private boolean use = true;

    /**
     * The panel button hit at touch down; it decides what moves and the release do.
     */
    private int button = TransformPanel.BUTTON_NONE;
    /**
     * The origin the pan is measured from. It is reset to the remaining finger when one of two
     * fingers lifts.
     */
    private float downX, downY;
    /**
     * Reference distance in px and angle in degrees taken when a scale gesture starts; each move
     * is compared against them.
     */
    private float startDistance, startAngle;
    /**
     * pinching lasts from a second finger down until a finger lifts. moved is set by any move that
     * changed a matrix and blocks the delete and copy clicks on release.
     */
    private boolean pinching, moved;
    private long lastTapTime;
    /**
     * The last sticker tapped and when, used for double tap detection.
     */
    private StickerRenderable lastTapped;

    public StickerCanvasView(Context context) {
        this(context, null);
    }

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density from the display metrics sizes the panel's buttons and lines.
        panel = new ImageTransformPanel(context.getResources().getDisplayMetrics().density);
    }

    /** Drawing starts only after this call. */
    public void startRender() {
        rendering = true;
        invalidate();
    }

    public void setStickerCallBack(StickerCallBack callBack) {
        this.callBack = callBack;
    }

    public void addSticker(Sticker sticker, android.graphics.Matrix drawing, android.graphics.Matrix view,
                           android.graphics.Matrix flip) {
        // The new sticker is appended, so it goes on top and becomes current.
        addSticker(new StickerRenderable(sticker, drawing, view, flip), stickers.size());
    }

    public void addTextSticker(Sticker sticker, android.graphics.Matrix drawing, android.graphics.Matrix view,
                               android.graphics.Matrix flip) {
        addSticker(sticker, drawing, view, flip);
    }

    /** Inserts at a layer index (clamped) and makes it the current sticker. */
    public void addSticker(StickerRenderable renderable, int index) {
        // The index is clamped. For example, -5 becomes 0, and 10 with 3 stickers becomes 3, the
        // end of the list.
        stickers.add(Math.max(0, Math.min(index, stickers.size())), renderable);
        setCurrent(renderable);
        invalidate();
    }

    public void removeSticker(StickerRenderable renderable) {
        stickers.remove(renderable);
        // Clears the selection so the panel and later touches do not act on a sticker no longer in
        // the list.
        if (current == renderable) {
            current = null;
        }
        invalidate();
    }

    public void removeCurSelectedSticker() {
        if (current != null) {
            removeSticker(current);
        }
    }

    public List<StickerRenderable> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    public int getStickerIndexOf(StickerRenderable renderable) {
        return stickers.indexOf(renderable);
    }

    public StickerRenderable getCurrentStickerRenderable() {
        return current;
    }

    /** The sticker of the current renderable, the one the delete button acts on. */
    public Sticker getCurRemoveSticker() {
        return current != null ? current.getSticker() : null;
    }

    /** Sets the unscaled size of the current sticker, after its bitmap was redrawn. */
    public void replaceCurrentStickerSize(int width, int height) {
        if (current != null) {
            current.width = width;
            current.height = height;
            // The new size moves the centre and corners that the matrices use. setFrist(true)
            // makes every sticker count as changed on the next draw.
            renderer.setFrist(true);
            invalidate();
        }
    }

    public void cancelSelected() {
        // Unlike a tap on an empty area, this fires no callback.
        current = null;
        invalidate();
    }

    public ImageTransformPanel getImageTransformPanel() {
        return panel;
    }

    public StickersRenderer getStickersRenderer() {
        return renderer;
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
    }

    public boolean getPanelVisible() {
        return panelVisible;
    }

    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /** A flag the scrapbook host sets; the layer draws and handles touches the same either way. */
    public void setUse(boolean use) {
        this.use = use;
    }

    /** Redraws every sticker from scratch, after the layer was shown again. */
    public void onShow() {
        renderer.setFrist(true);
        invalidate();
    }

    /** The stickers alone, without the panel, at the size of this view. */
    public Bitmap getResultBitmap() {
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes. Before
        // layout, this gives a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setFrist is called before drawing so each sticker counts as changed for this canvas.
        // drawStickers then clears that flag and each sticker's isChanged, so it is set again and
        // the next screen draw also redraws everything.
        renderer.setFrist(true);
        renderer.drawStickers(canvas, stickers);
        renderer.setFrist(true);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rendering) {
            return;
        }
        renderer.drawStickers(canvas, stickers);
        // getStickers hands out the live list, so current may have been removed from it elsewhere;
        // the panel is drawn only while current is still listed.
        if (panelVisible && current != null && stickers.contains(current)) {
            panel.draw(canvas, current);
        }
    }

    private void setCurrent(StickerRenderable renderable) {
        current = renderable;
        panelVisible = true;
        if (callBack != null) {
            // onCurrentStickerChanged is fired before stickerSelected.
            callBack.onCurrentStickerChanged(renderable);
            callBack.stickerSelected(renderable.getSticker());
        }
    }

    private StickerRenderable findSticker(float x, float y) {
        // Searches from the top layer down, so the sticker drawn last wins where stickers overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event.getX(), event.getY());
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only with exactly two pointers. endGesture first folds in the
                // drag so far, so the pinch's matrices start from identity.
                if (current != null && event.getPointerCount() == 2) {
                    current.endGesture();
                    pinching = true;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (current != null) {
                    current.endGesture();
                }
                // The remaining finger is index 1 if index 0 lifted, otherwise index 0. Re-basing
                // downX and downY on it after endGesture lets the drag continue without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(remaining);
                downY = event.getY(remaining);
                pinching = false;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp();
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        downX = x;
        downY = y;
        moved = false;
        pinching = false;
        button = TransformPanel.BUTTON_NONE;
        // A panel button hit takes the touch even if another sticker lies under it.
        if (current != null && panelVisible) {
            button = panel.hitButton(current, x, y);
            if (button == TransformPanel.BUTTON_SCALE) {
                // The scale button measures distance and angle from the sticker's canvas centre to
                // the touch.
                float[] c = current.getCanvasCentre();
                startDistance = distance(c[0], c[1], x, y);
                startAngle = angle(c[0], c[1], x, y);
            }
            if (button != TransformPanel.BUTTON_NONE) {
                return true;
            }
        }
        StickerRenderable hit = findSticker(x, y);
        if (hit == null) {
            // A tap on an empty area drops the selection.
            current = null;
            invalidate();
            if (callBack != null) {
                callBack.noStickerSelected();
            }
            return touchResult;
        }
        long now = System.currentTimeMillis();
        // For example, downs at 1000 and 1250 ms on the same sticker differ by 250, which is under
        // 300, so this is a double tap.
        boolean doubleTap = hit == lastTapped && now - lastTapTime < DOUBLE_TAP_MS;
        lastTapped = hit;
        lastTapTime = now;
        setCurrent(hit);
        if (callBack != null) {
            callBack.onImageDown(hit.getSticker());
            if (doubleTap) {
                callBack.onDoubleClicked();
            }
        }
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event) {
        if (current == null) {
            return;
        }
        // If pinching is still set while fewer than two pointers remain, the touch falls through
        // to the button branches; with no button it pans.
        if (pinching && event.getPointerCount() >= 2) {
            float d = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            scaleAndRotate(d, a);
        } else if (button == TransformPanel.BUTTON_SCALE) {
            float[] c = current.getCanvasCentre();
            scaleAndRotate(distance(c[0], c[1], event.getX(), event.getY()),
                    angle(c[0], c[1], event.getX(), event.getY()));
        } else if (button == TransformPanel.BUTTON_NONE) {
            // setTranslate replaces the pan on each move because the delta is the total since
            // downX and downY. For example, a down at (100,100) and a move to (130,90) give a
            // translation of (30,-10).
            current.newPanTransform().setTranslate(event.getX() - downX, event.getY() - downY);
        } else {
            // On the delete or copy button a drag does nothing and leaves moved false.
            return;
        }
        moved = true;
        if (callBack != null) {
            callBack.onMoveSticker();
            callBack.onStickerChanged();
        }
        invalidate();
    }

    private void scaleAndRotate(float distance, float angle) {
        // Guards against dividing by zero when the scale touch starts exactly on the centre or the
        // two fingers start on one point.
        if (startDistance <= 0) {
            return;
        }
        // For example, startDistance 100 and a distance of 150 now give scale 1.5, and a change
        // from 30° to 75° gives a 45° turn. StickerRenderable applies both about the sticker
        // centre.
        float scale = distance / startDistance;
        current.newScaleTransform().setScale(scale, scale);
        current.newRotateTransform().setRotate(angle - startAngle);
    }

    private void onUp() {
        if (current == null) {
            return;
        }
        StickerRenderable renderable = current;
        renderable.endGesture();
        // Only pan, pinch and scale moves set moved, so a release on delete or copy still clicks
        // unless a pinch took place during the touch.
        if (!moved && callBack != null) {
            if (button == TransformPanel.BUTTON_DELETE) {
                // The view does not remove the sticker here; it only tells the host.
                callBack.editButtonClicked();
            } else if (button == TransformPanel.BUTTON_COPY) {
                callBack.onCopyClicked(renderable);
            }
        }
        button = TransformPanel.BUTTON_NONE;
        if (callBack != null) {
            callBack.onStickerReleased();
        }
        invalidate();
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    /**
     * Returns degrees in -180..180, the unit Matrix.setRotate takes.
     */
    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}

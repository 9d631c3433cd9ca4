package drawing;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import drawing.pen.DrawingController;
import mobi.alriro.collagequick.tracks.DisposeTack;

/**
 * The editor's drawing tool: puts the drawing canvas over the player and the pen panel into the
 * tool area, and hands the finished drawing (or the close) to the listener.
 */
public class DrawingManager {

    /** What the editor does with the result. */
    public interface DrawingListener {
        void onClose();

        void onAddDrawing(Bitmap bitmap);
    }

    /** Result handler that also gets where the drawing was cut from. */
    public interface DrawingCallback {
        void onCloseDrawing();

        void onDrawingToSticker(DrawingResult result);
    }

    private final ViewGroup drawLayout;
    private final DrawingController controller;
    private boolean touchEnabled = true;

    public DrawingManager(ViewGroup drawLayout, ViewGroup toolLayout, DisposeTack executor, final DrawingListener listener) {
        this.drawLayout = drawLayout;
        controller = new DrawingController(drawLayout, toolLayout, executor, new DrawingController.DrawingListener() {
            @Override
            public void onCloseDrawing() {
                listener.onClose();
            }

            @Override
            public void onDrawingToSticker(DrawingResult result) {
                if (result != null) {
                    listener.onAddDrawing(result.bitmap);
                }
                // The result comes on the worker; closing takes views away, on the main thread.
                drawLayout.post(listener::onClose);
            }
        });
    }

    /** Whether touches reach what lies under the drawing area (the player). */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        drawLayout.setClickable(!enabled);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Shows the canvas and the pen panel. */
    public void start() {
        controller.createSlate().showDefault();
    }

    /** The pen panel's bottom part, which the editor slides in. */
    public View getDrawingView() {
        return controller.getBottomContainer();
    }

    /** Takes the canvas and the panel away. */
    public void release() {
        controller.removeSlate();
    }
}

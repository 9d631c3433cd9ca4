/*
 * Provides an abstract view animated from a background thread. The first onDraw starts the thread.
 * The thread calls setup once with the view size, then loops every 5 ms calling update, requesting
 * a redraw and advancing the shared offset. Later onDraw calls pass the canvas to drawFrame.
 * Detaching stops the loop by clearing the running flag and the thread reference.
 */
package mobi.alriro.lghparticleview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public abstract class BaseView extends View {

    protected String logTag = "zzzzz";

    /**
     * Volatile because the UI thread writes it and the render thread reads it to decide whether to
     * keep looping.
     */
    private volatile RenderThread renderThread = null;

    private volatile boolean running = true;

    protected int offset;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context) {
        super(context);
    }




    @Override
    protected void onDetachedFromWindow() {
        running = false;
        renderThread = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onDraw(Canvas canvas) {

        // The first draw only starts the render thread; later draws render frames
        if (renderThread == null) {
            running = true;
            renderThread = new RenderThread();
            renderThread.start();
        } else {
            drawFrame(canvas);
        }

    }

    public abstract void drawFrame(Canvas canvas);

    public abstract void setup(int width, int height);

    public abstract void update();

    public abstract float getLimit(int offset);

    private class RenderThread extends Thread {
        @Override
        public void run() {
            setup(getWidth(), getHeight());
            // The identity check stops an old thread after a detach and re-draw, even though
            // running is set back to true for the new one.
            while (running && renderThread == this) {
                try {

                    update();
                    postInvalidate();

                    // Advance the offset, wrapping to 0 once it passes a positive limit
                    if (getLimit(offset) > 0) {
                        // With a limit of 100, offset goes 0, 5, …, 100, 105 and then resets to 0.
                        if (offset > getLimit(offset)) {
                            offset = 0;
                        } else {
                            offset = offset + 5;
                        }
                    } else {
                        offset = offset + 5;
                    }

                    getLimit(offset);

                    Thread.sleep(5);
                } catch (Exception e) {
                    Log.d(logTag, e.toString());
                }
            }
        }
    }

}

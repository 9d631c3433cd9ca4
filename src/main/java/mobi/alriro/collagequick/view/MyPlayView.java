/*
 * Plugs a pausable renderer into the player view: createDrawRenderer builds a MyDrawRenderer,
 * keeps it in a field and queues the first-draw callback on it, while onPause and onResume flip
 * the renderer's isShow flag so frames are skipped while paused. The first-draw listener is read
 * when the queued runnable runs, not when it is queued, so it may be set after the renderer
 * exists.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;

public class MyPlayView extends MaterialPlayView {
    public MyPlayView(Context context) {
        super(context);
    }

    public MyPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    MyDrawRenderer myDrawRenderer;

    @Override
    protected MaterialGLRenderer createDrawRenderer() {
        myDrawRenderer = new MyDrawRenderer(this);

        // Must come after the assignment above, because putFirstDrawCallBack does nothing while
        // myDrawRenderer is null.
        putFirstDrawCallBack();

        return myDrawRenderer;
    }

    public static class MyDrawRenderer extends MaterialGLRenderer {

        private GLSurfaceView glSurfaceView;

        public MyDrawRenderer(GLSurfaceView glSurfaceView) {
            super(glSurfaceView);
            this.glSurfaceView = glSurfaceView;
        }

        private boolean isShow = true;


        @Override
        public void onDrawFrame() {
            // While hidden the whole frame call is dropped, so nothing renders until
            // setShow(true).
            if (isShow) {
                super.onDrawFrame();
            }
        }

        @Override
        public void runOnDraw(Runnable runnable) {
            super.runOnDraw(runnable);
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The renderer is created only by createDrawRenderer, so it may still be null here.
        if (myDrawRenderer != null) {
            myDrawRenderer.setShow(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myDrawRenderer != null) {
            myDrawRenderer.setShow(true);
        }
    }

    private FirstDrawCompletionListener firstDrawCompletionListener;

    public void putFirstDrawCallBack() {
        if (null != myDrawRenderer) {
            myDrawRenderer.runOnDraw(() -> {
                if (null != firstDrawCompletionListener) {
                    firstDrawCompletionListener.onDrawCompletion();
                }
            });
        }
    }

    public void setFirstDrawCompletionListener(FirstDrawCompletionListener firstDrawCompletionListener) {
        this.firstDrawCompletionListener = firstDrawCompletionListener;
    }

    public interface FirstDrawCompletionListener {
        void onDrawCompletion();
    }

}

package biz.renvania.ffplayerlibx.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

/**
 * The player's surface: a GLSurfaceView that draws the project through a MaterialGLRenderer and
 * owns the MaterialPlayer that moves the play time. Subclasses give their own renderer in
 * createDrawRenderer; the size listener hears of each resize of the surface.
 */
public class MaterialPlayView extends GLSurfaceView {

    private MaterialGLRenderer drawRenderer;
    private MaterialPlayer player;
    private SizeChangeListener sizeChangeListener;
    private ProjectX boundProject;
    private MaterialLayer boundLayer;
    private PlayObserverX boundObserver;

    public MaterialPlayView(Context context) {
        super(context);
        iniView();
    }

    public MaterialPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    // GLES 2 context; frames are drawn only when the play time changes (the renderer asks).
    private void iniView() {
        setEGLContextClientVersion(2);
        drawRenderer = createDrawRenderer();
        setRenderer(drawRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Builds the renderer of this view; called once, from the constructor. */
    protected MaterialGLRenderer createDrawRenderer() {
        return new MaterialGLRenderer(this);
    }

    /**
     * Binds the project: a player for it, the layer the renderer draws, and the observer told of
     * every play time; the first frame (time 0) is shown at once.
     */
    public void iniPlay(ProjectX projectX, MaterialLayer materialLayer, PlayObserverX observer) {
        if (player != null) {
            player.release();
        }
        boundProject = projectX;
        boundLayer = materialLayer;
        boundObserver = observer;
        drawRenderer.setMaterialLayer(materialLayer);
        player = new MaterialPlayer(projectX);
        player.addPlayObserver(drawRenderer);
        player.addPlayObserver(observer);
        player.seekTo(0);
    }

    public MaterialPlayer getPlayer() {
        return player;
    }

    public void play() {
        if (player != null) player.play();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    /** Stops playing and goes back to the start. */
    public void stop() {
        if (player != null) player.reset();
    }

    public void seekTime(long time) {
        if (player != null) player.seekTo(time);
    }

    /**
     * Seek from a seek bar; toEnd marks the last seek of a drag. The player always loads the exact
     * frame, so both kinds go the same way.
     */
    public void seekTime(long time, boolean toEnd) {
        seekTime(time);
    }

    /** Shows the current time again, after the project was edited. */
    public void requestUpdateTime() {
        if (player != null) player.requestUpdateTime();
    }

    public void setGLSkipRender(boolean skip) {
        drawRenderer.setGLSkipRender(skip);
    }

    public void setDrawRendererListener(MaterialGLRenderer.SurfaceListener listener) {
        drawRenderer.setDrawRendererListener(listener);
    }

    /** Reads the next drawn frame back; the callback runs on the GL thread. */
    public void screenshotToBitmap(MaterialGLRenderer.BitmapCallback callback) {
        drawRenderer.screenshotToBitmap(callback);
        requestRender();
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    // The renderer lets go of its GL objects on the GL thread before the surface goes.
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        queueEvent(drawRenderer::onSurfaceDestroyed);
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player == null && boundProject != null) {
            iniPlay(boundProject, boundLayer, boundObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }

    /** Told each time the view changes size. */
    public interface SizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}

/*
 * Gives Android Canvas drawing a GL texture, through an external OES texture fed by a
 * SurfaceTexture. Each frame runs lockCanvas to get a canvas (cleared when autoClear is on), then
 * callDrawCanvas runs the callback, then updateTexImage posts the canvas and latches it into the
 * texture; unlockCanvas does the last two steps in that order. The changed, autoUpdate and
 * timestamp fields decide when a layer is drawn again.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import javax.microedition.khronos.opengles.GL10;

public class Canvas2dTexture extends GLTexture {
    private SurfaceTexture surfaceTexture;
    private Surface canvasSurface;
    private Canvas canvas;
    private boolean isLockCanvas;
    /**
     * The CLEAR transfer mode makes drawPaint wipe every pixel to transparent.
     */
    private Paint clearPaint = new Paint();

    private CanvasCallBack canvasCallBack;

    protected Canvas2dTexture(int texWidth, int texHeight) {
        super(texWidth, texHeight);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setCanvasCallBack(CanvasCallBack canvasCallBack) {
        this.canvasCallBack = canvasCallBack;
    }

    @Override
    public boolean buildTexture() {
        // Uses the external OES target that a SurfaceTexture feeds. The SurfaceTexture's buffer is
        // sized to texWidth x texHeight, and the Surface over it is what lockCanvas draws into.
        // Must run with the GL context current.
        int[] textures = new int[1];
        GLES30.glGenTextures(1, textures, 0);
        textureID = textures[0];
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, texFilter);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, texFilter);
        surfaceTexture = new SurfaceTexture(textureID);
        surfaceTexture.setDefaultBufferSize(texWidth, texHeight);
        canvasSurface = new Surface(surfaceTexture);
        isBuilt = true;
        return true;
    }

    @Override
    public void releaseTexture() {
        isBuilt = false;
        int[] textures = new int[]{textureID};
        GLES20.glDeleteTextures(1, textures, 0);
        textureID = -1;
        // Release the Surface before the SurfaceTexture it wraps. Nulling both makes lockCanvas do
        // nothing until the next build.
        if (canvasSurface != null) {
            canvasSurface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        canvasSurface = null;
        surfaceTexture = null;
        restTimestamp();
    }

    @Override
    protected void onUpdateTexImage() {
        if (canvasSurface != null && canvas != null) {
            try {
                // Posting queues the drawn frame; surfaceTexture.updateTexImage then latches it
                // into the OES texture on the GL thread.
                canvasSurface.unlockCanvasAndPost(canvas);
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isLockCanvas = false;
        }
    }

    public void lockCanvas() {
        if (canvasSurface == null) {
            return;
        }
        try {
            // A null dirty rect locks the whole surface. The canvas stays in the field for
            // getCanvas and the draw callback.
            canvas = canvasSurface.lockCanvas(null);
            if (autoClear) {
                canvas.drawPaint(clearPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isLockCanvas = true;
    }

    public void callDrawCanvas() {
        // Skipped silently unless the texture is built, not destroyed, with a callback set and a
        // canvas locked.
        if (isBuilt() && !isDestroy() && canvasCallBack != null && canvas != null) {
            canvasCallBack.onDraw(canvas);
        }
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public boolean isLockCanvas() {
        return isLockCanvas;
    }

    public interface CanvasCallBack {
        void onDraw(Canvas canvas);
    }

    // The names the material renderer draws on this texture by: lock, draw on getCanvas, unlock.
    protected boolean changed = true;

    public boolean isLocked() {
        return isLockCanvas();
    }

    /**
     * Ends a drawing begun with lockCanvas: runs the draw callback and posts the canvas.
     */
    public void unlockCanvas() {
        // The callback draws first; then the base updateTexImage builds if needed and calls
        // onUpdateTexImage, which posts the canvas.
        callDrawCanvas();
        updateTexImage();
        changed = false;
    }

    // True until the content drawn last has been posted.
    public boolean isChanged() {
        // With autoUpdate on this is always true, so changed only matters once autoUpdate is off.
        return changed || autoUpdate;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    // Whether each locked frame starts empty; a space texture keeps what it drew before.
    protected boolean autoClear = true;
    // Whether the layer is drawn again every frame; off, only after requestUpdate.
    protected boolean autoUpdate = true;

    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    /**
     * Asks for the layer to be drawn again, for the frame at the given time.
     */
    public void requestUpdate(long timestamp) {
        // The new user timestamp makes isNeedDraw true until the next updateTexImage copies it
        // into pTimestamp.
        setUTimestamp(timestamp);
        changed = true;
    }
}

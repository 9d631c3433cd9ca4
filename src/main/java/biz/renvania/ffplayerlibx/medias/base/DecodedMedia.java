package biz.renvania.ffplayerlibx.medias.base;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;

/**
 * A media source opened for drawing: its frames go into a texture (GL) and, where the source
 * is a still picture drawn on a 2D canvas, through a canvas drawer. It tells the renderer the
 * frame size and rotation, the time it decodes for and when it is done.
 */
public abstract class DecodedMedia extends MediaData {

    protected int width;
    protected int height;
    protected int rotation;
    // Length of one frame in ms; 0 for a still picture.
    protected double frameDuration;
    protected boolean decodeEnd;
    protected boolean released;
    // Time the source decodes for (the play time it was last asked for).
    protected final PlayTime syncTime = new PlayTime();
    protected GLTexture texture;
    protected DrawOnCanvas canvasDrawer;

    protected DecodedMedia(MediaPath mediaPath) {
        super(mediaPath);
    }

    // The file the source was opened from.
    public String getPath() {
        return mediaPath == null ? null : mediaPath.getPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Degrees the frames must be turned to stand upright.
    public int getRotation() {
        return rotation;
    }

    /**
     * Texture the frames are decoded into; null until the source made one.
     */
    public GLTexture getTexture() {
        return texture;
    }

    // The texture, read as the frame it holds (size and timestamp).
    public GLTexture getFrameSize() {
        return texture;
    }

    // Draws the source on a 2D canvas; null where the source has no such path.
    public DrawOnCanvas getCanvasDrawer() {
        return canvasDrawer;
    }

    public PlayTime getSyncTime() {
        return syncTime;
    }

    public PlayTime getPlayTime() {
        return syncTime;
    }

    public double getFrameDuration() {
        return frameDuration;
    }

    public double getFrameInterval() {
        return frameDuration;
    }

    public boolean isDecodeEnd() {
        return decodeEnd;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Moves the source to a play time: subclasses decode the frame of that time.
     */
    public void updatePlayTime(PlayTime playTime) {
        // A released source (the editor lets its project's sources go before an export renders
        // the same project) opens again when it is played.
        if (released) {
            released = false;
            onReopen();
        }
        syncTime.setTimestamp(playTime.getTimestamp());
        onUpdatePlayTime(playTime);
    }

    protected abstract void onUpdatePlayTime(PlayTime playTime);

    // Opens the decoder again after a release; the next frame is decoded anew.
    protected void onReopen() {
    }

    /**
     * Frees the decoder and the texture until the source is played again.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        onRelease();
        if (texture != null) {
            texture.releaseTexture();
        }
    }

    protected abstract void onRelease();
}

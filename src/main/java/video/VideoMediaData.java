package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.BMPTextureVir;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;

/**
 * A video opened for drawing. Size, rotation, length and frame rate come from the file's
 * metadata; the frame of each play time is taken with MediaMetadataRetriever into a bitmap that
 * feeds the texture and the canvas drawer. Mirror and flip are kept as a texture matrix.
 */
public class VideoMediaData extends DecodedMedia {

    private MediaMetadataRetriever retriever;
    private Bitmap frame;
    // Frames are not read while play is disabled (a layer that only shows its first frame).
    private boolean playEnabled = true;
    private boolean silent;
    private boolean mirror;
    private boolean flip;
    // Longest side a decoded frame is kept at (0: full size); limits memory on big videos.
    private int limited;
    private long lastFrameTime = -1;
    private final float[] texMatrix = new float[16];

    public VideoMediaData(MediaPath mediaPath) {
        super(mediaPath);
        Matrix.setIdentityM(texMatrix, 0);
        retriever = new MediaMetadataRetriever();
        float frameRate = 30;
        try {
            retriever.setDataSource(mediaPath.getPath());
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int rate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
            if (rate > 0) frameRate = rate;
        } catch (RuntimeException e) {
            // Unreadable file: no frames, size 0.
            try {
                retriever.release();
            } catch (Exception re) {
                re.printStackTrace();
            }
            retriever = null;
        }
        frameDuration = 1000.0 / frameRate;
        texture = new BMPTextureVir(width, height);
        canvasDrawer = new DrawOnCanvas(width, height);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : (int) Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected synchronized void onUpdatePlayTime(PlayTime playTime) {
        long time = playTime.getTimestamp();
        if (retriever == null || !playEnabled || released) {
            return;
        }
        // A new frame only when the time left the current frame.
        if (lastFrameTime >= 0 && Math.abs(time - lastFrameTime) < frameDuration) {
            return;
        }
        Bitmap bmp = limited > 0 && Math.max(width, height) > limited
                ? retriever.getScaledFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST,
                limited * width / Math.max(width, height), limited * height / Math.max(width, height))
                : retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (bmp != null) {
            frame = bmp;
            ((BMPTexture) texture).setSrcBitmap(bmp, mediaPath.getPath());
            texture.setUTimestamp(time);
        }
        lastFrameTime = time;
        decodeEnd = time >= duration;
    }

    // The frame decoded last; null before the first one.
    public synchronized Bitmap getFrame() {
        return frame;
    }

    @Override
    protected synchronized void onRelease() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        retriever = null;
        frame = null;
    }

    @Override
    protected synchronized void onReopen() {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaPath.getPath());
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (Exception re) {
                re.printStackTrace();
            }
            retriever = null;
        }
        lastFrameTime = -1;
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    public boolean isSilent() {
        return silent;
    }

    // Silent: the video's own sound is not played.
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        canvasDrawer.setMirror(mirror);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        canvasDrawer.setFlip(flip);
    }

    // Rebuilds the texture matrix from mirror and flip (a scale of -1 about the centre).
    public void updateMatrix() {
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.scaleM(texMatrix, 0, mirror ? -1 : 1, flip ? -1 : 1, 1);
        Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
    }

    public float[] getTexMatrix() {
        return texMatrix;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    // A limited video (the third and later of a layout) is read at most LIMITED_SIZE px on its
    // longer side, to keep memory; an unlimited one at its own size.
    public void setLimited(boolean limited) {
        setLimited(limited ? LIMITED_SIZE : 0);
    }

    private static final int LIMITED_SIZE = 720;
}

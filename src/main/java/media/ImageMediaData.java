package media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.BMPTextureVir;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;
import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * A still picture opened for drawing: its size and EXIF rotation are read when opened, the pixels
 * on first use. The bitmap goes into a bitmap texture (GL path) and is drawn by a DrawOnCanvas
 * (2D canvas path). A picture has no length (duration 0).
 */
public class ImageMediaData extends DecodedMedia {

    private Bitmap bitmap;
    private boolean highlighted;

    public ImageMediaData(MediaPath mediaPath) {
        super(mediaPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(mediaPath, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
        rotation = readRotation(mediaPath.getPath());
        texture = new BMPTextureVir(width, height);
        canvasDrawer = new DrawOnCanvas(width, height);
    }

    // Decodes the file, or the asset for an asset path (backgrounds, the watermark).
    private static Bitmap decode(MediaPath mediaPath, BitmapFactory.Options options) {
        if (mediaPath.getLocationType() != MediaPath.LocationType.ASSERT) {
            return BitmapFactory.decodeFile(mediaPath.getPath(), options);
        }
        if (AppContext.context == null || mediaPath.getPath() == null) {
            return null;
        }
        try (InputStream in = AppContext.context.getAssets().open(mediaPath.getPath())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    // Degrees the EXIF orientation asks for; 0 where the file has none.
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (Exception e) {
            // Not a picture with EXIF data: upright.
        }
        return 0;
    }

    /**
     * The decoded pixels, decoded on first call and handed to the texture; null once released or
     * when the file can't be read.
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && !released) {
            bitmap = decode(mediaPath, null);
            if (bitmap != null) {
                ((BMPTexture) texture).setSrcBitmap(bitmap, mediaPath.getPath());
            }
        }
        return bitmap;
    }

    // Draws the picture on a 2D canvas (the CPU path of the renderer).
    public void draw(Canvas canvas) {
        canvasDrawer.draw(canvas, getBitmap());
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // A still picture has one frame: it is loaded once and stamped at time 0.
        if (getBitmap() != null && texture.getUTimestamp() == -1) {
            texture.setUTimestamp(0);
        }
        decodeEnd = true;
    }

    @Override
    protected synchronized void onRelease() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Reads the picture again from its path (after the path was pointed at a downloaded file): the
     * next frame decodes the new file.
     */
    public synchronized void refresh() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(mediaPath, options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
        rotation = readRotation(mediaPath.getPath());
        bitmap = null;
        texture.setUTimestamp(-1);
    }

    public void setFlipped(boolean flipped) {
        canvasDrawer.setFlip(flipped);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}

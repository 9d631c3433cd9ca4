/*
 * Stand-in for the FrameSequence holder of AOSP's framesequence (a JNI GIF/WebP decoder no registry
 * serves). It decodes the picture with BitmapFactory, which gives its first frame: an animated
 * sticker shows as a still one-frame sequence. A path starting with "/" is a file; any other path
 * is an asset.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.io.IOException;
import java.io.InputStream;

public class FrameSequenceHolder {
    // the delay given for the one frame, in ms
    private static final int FRAME_TIME = 100;

    private final Context context;
    private final String path;
    private Bitmap frame;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    // suffix: the file's type (".webp"); BitmapFactory finds the type itself.
    public FrameSequenceHolder(Context context, String path, String suffix) {
        this(context, path);
    }

    // Decodes the picture; false when it can't be read.
    public boolean createFrameSequence() {
        if (path == null) {
            return false;
        }
        if (path.startsWith("/")) {
            frame = BitmapFactory.decodeFile(path);
        } else {
            try (InputStream in = context.getAssets().open(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                frame = null;
            }
        }
        return frame != null;
    }

    public int getWaitGifFrameTime() {
        return FRAME_TIME;
    }

    public int getWidth() {
        return frame == null ? 0 : frame.getWidth();
    }

    public int getHeight() {
        return frame == null ? 0 : frame.getHeight();
    }

    public int getFrameCount() {
        return frame == null ? 0 : 1;
    }

    // Draws frame index into bitmap (every index is the one frame).
    public void getFrame(Bitmap bitmap, int index) {
        if (frame == null || bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(frame, 0, 0, null);
    }

    public void release() {
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}

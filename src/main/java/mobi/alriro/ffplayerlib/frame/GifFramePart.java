package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

/**
 * A frame from an animated WebP (an asset path, or a file path starting with "/"): the picture's
 * frame for the play time, stretched over the whole canvas and looped.
 */
public class GifFramePart extends FramePart {

    private final FrameSequenceHolder holder;
    private final boolean loaded;
    private Bitmap frameBitmap;
    private int frameIndex = -1;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GifFramePart(int densityDpi, Context context, String path, long startTime, long endTime,
                        int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
        holder = new FrameSequenceHolder(context, path, ".webp");
        loaded = holder.createFrameSequence() && holder.getFrameCount() > 0;
        if (loaded) {
            frameBitmap = Bitmap.createBitmap(holder.getWidth(), holder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    // The picture's frame at time ms into the part, or null when the picture can't be read.
    protected Bitmap frameAt(long time) {
        if (!loaded) {
            return null;
        }
        int wait = Math.max(1, holder.getWaitGifFrameTime());
        int index = (int) ((time / wait) % holder.getFrameCount());
        if (index != frameIndex) {
            holder.getFrame(frameBitmap, index);
            frameIndex = index;
        }
        return frameBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas, long time) {
        drawFrame(canvas, frameAt(time), new RectF(0, 0, width(canvas), height(canvas)));
    }

    // Draws bitmap stretched into dst.
    protected void drawFrame(Canvas canvas, Bitmap bitmap, RectF dst) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, paint);
    }
}

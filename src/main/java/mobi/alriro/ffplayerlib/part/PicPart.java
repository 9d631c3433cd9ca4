package mobi.alriro.ffplayerlib.part;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import mobi.alriro.ffplayerlib.utils.PicPartImageIoCache;

/**
 * A picture of a slideshow, shown from startTime to endTime (ms) with its rotation, mirror and
 * flip. Its pixels are kept as I420 in the cache folder (PicPartImageIoCache) under a name of its
 * own, made on first use and removed on release.
 */
public class PicPart {

    private static int count;

    private final String imagePath;
    private final String cacheName;
    private long startTime;
    private long endTime;
    private int imageWidth;
    private int imageHeight;
    private int rotate;
    private boolean mirror;
    private boolean flip;

    public PicPart(String imagePath, long startTime, long endTime) {
        this.imagePath = imagePath;
        this.startTime = startTime;
        this.endTime = endTime;
        synchronized (PicPart.class) {
            cacheName = "pic" + (++count);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // even sizes keep the chroma planes whole
        imageWidth = Math.max(0, opts.outWidth) & ~1;
        imageHeight = Math.max(0, opts.outHeight) & ~1;
    }

    public String getImagePath() {
        return imagePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** True when the time (ms) falls in the picture's stretch. */
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    /** The picture as I420 bytes (width * height * 3 / 2); null when it can't be read. */
    public byte[] getYuvImage() {
        Point size = new Point();
        byte[] yuv = PicPartImageIoCache.getYUV(cacheName, size);
        if (yuv != null) {
            return yuv;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null || imageWidth < 2 || imageHeight < 2) {
            return null;
        }
        Bitmap rgb565 = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        PicPartImageIoCache.putYUV(cacheName, rgb565);
        rgb565.recycle();
        return PicPartImageIoCache.getYUV(cacheName, size);
    }

    /** Removes the cached pixels. */
    public void release() {
        PicPartImageIoCache.removeYUV(cacheName);
    }
}

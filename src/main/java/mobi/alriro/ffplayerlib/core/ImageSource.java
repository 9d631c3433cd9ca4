/*
 * Serves one decoded picture as every frame of a video source. The constructor turns the length in
 * ms into a frame count at the given rate, then load decodes the file once into packed I420 planes
 * and RGBA bytes. The read methods copy those same bytes on each call, so seeking and skipping
 * have nothing to move. A file that can't be decoded sets mediaCodecFailure and leaves both arrays
 * null, so reads copy nothing.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvetro.util.YuvUtil;

import java.nio.ByteBuffer;

/**
 * A picture used as a video: every frame is the same image, given as I420 planes (or RGBA), for
 * as many frames as its length in ms at the given frame rate. It has no sound.
 */
public class ImageSource extends VideoSource {

    private byte[] i420;
    private byte[] rgba;

    public ImageSource(String imagePath, long lengthInTime, float frameRate) {
        super(imagePath);
        this.frameRate = frameRate;
        // Whole frames, rounded: 3000 ms at 25 fps is 3000 / 40 = 75 frames.
        this.lengthInFrames = (int) Math.round(lengthInTime / getFrameWaitTime());
        load();
    }

    // Decodes the picture once into both pixel forms.
    private void load() {
        Bitmap bitmap = BitmapFactory.decodeFile(videoPath);
        if (bitmap == null) {
            mediaCodecFailure = true;
            return;
        }
        // even sizes keep the chroma planes whole
        int w = bitmap.getWidth() & ~1, h = bitmap.getHeight() & ~1;
        // Math.max keeps at least 2 by 2 for a one-pixel picture, and drawing at 0,0 crops off the
        // odd column or row cut above.
        Bitmap rgb565 = Bitmap.createBitmap(Math.max(2, w), Math.max(2, h), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
        videoWidth = rgb565.getWidth();
        videoHeight = rgb565.getHeight();
        byte[] src = new byte[rgb565.getByteCount()];
        rgb565.copyPixelsToBuffer(ByteBuffer.wrap(src));
        i420 = new byte[videoWidth * videoHeight * 3 / 2];
        YuvUtil.rgb565ToI420(src, i420, rgb565.getRowBytes(), videoWidth, videoHeight);
        Bitmap argb = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(argb).drawBitmap(bitmap, 0, 0, null);
        rgba = new byte[argb.getByteCount()];
        argb.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        argb.recycle();
        rgb565.recycle();
        bitmap.recycle();
    }

    @Override
    public int getLineSizeWidth() {
        return videoWidth;
    }

    @Override
    public void readFrameYUV(byte[][] yuv) {
        if (i420 == null) {
            return;
        }
        // Plane offsets in the packed buffer: for 4x2, Y is 8 bytes, U 2 bytes from 8 and V from
        // 10; Math.min stops at a smaller target array.
        int y = videoWidth * videoHeight;
        int c = y / 4;
        System.arraycopy(i420, 0, yuv[0], 0, Math.min(y, yuv[0].length));
        System.arraycopy(i420, y, yuv[1], 0, Math.min(c, yuv[1].length));
        System.arraycopy(i420, y + c, yuv[2], 0, Math.min(c, yuv[2].length));
    }

    @Override
    public void readFrameToArray(byte[] pixels) {
        if (rgba != null) {
            System.arraycopy(rgba, 0, pixels, 0, Math.min(rgba.length, pixels.length));
        }
    }

    @Override
    public void seekFrame(int frameIndex) {
    }

    @Override
    public void skipFrame() {
    }

    @Override
    public void release() {
        // With both arrays null, later reads copy nothing.
        i420 = null;
        rgba = null;
        super.release();
    }
}

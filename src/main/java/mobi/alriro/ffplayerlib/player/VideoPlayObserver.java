/*
 * Receives rendered frames; SlideshowPlayer calls only updateFrameToYUV, passing separate Y, U and
 * V plane buffers.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface VideoPlayObserver {
    public void updateFrame(Bitmap bitmap);
    public void updateFrameToYUV(ByteBuffer[] bs, int rowStride, int pixelStride, int stride);
    public void update();
}

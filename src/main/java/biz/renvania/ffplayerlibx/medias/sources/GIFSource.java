/*
 * Plays an animated GIF, loaded from a file path or app assets through GifDrawable, by drawing the
 * frame for the current target time onto a 2D canvas texture. A decode thread, started on the
 * first seek or read, maps target time to a frame index and fetches that frame's bitmap. It swaps
 * the bitmap into srcBitmap under drawLock, recycles the previous one and stamps the texture. The
 * texture's canvas callback draws srcBitmap with the mirror and flip settings under the same lock.
 * The thread stops on end of stream, destroy or any exception and then releases the drawable and
 * bitmap; onDestroy releases directly only when no thread exists.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

import java.io.IOException;
import java.nio.ByteBuffer;

import pl.droidsonroids.gif.GifDrawable;

public class GIFSource extends TextureSource {

    private Bitmap srcBitmap;
    private GifDrawable gifDrawable;
    private int gifCurrentIndex = -1;
    private DecodeThread decodeThread;
    private boolean isMirror;
    private boolean isFlip;

    private Context context;
    /**
     * Guards srcBitmap between the decode thread's swap, drawBitmap and release.
     */
    private final Object drawLock = new Object();

    protected GIFSource(Context context) {
        this.context = context;
    }

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        try {
            if (mediaPath.getLocationType() == MediaPath.LocationType.SDCARD) {
                gifDrawable = new GifDrawable(mediaPath.getPath());
            } else if (mediaPath.getLocationType() == MediaPath.LocationType.ASSERT) {
                gifDrawable = new GifDrawable(context.getAssets(), mediaPath.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If loading fails or the location type is neither case, gifDrawable stays null and no
        // size or timing is set.
        if (gifDrawable != null) {
            totalTime = gifDrawable.getDuration();
            frameCount = gifDrawable.getNumberOfFrames();
            // Average frame duration, e.g. 2000 ms over 20 frames gives 100 ms per frame and 10
            // fps.
            waitTime = ((double) totalTime) / frameCount;
            frameRate = (float) frameCount / (float) totalTime * 1000F;

            // The first frame is fetched only to learn the dimensions and is recycled right after.
            Bitmap bitmap = gifDrawable.seekToFrameAndGet(0);

            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            drawOnCanvas = new DrawOnCanvas(frameWidth, frameHeight);
        }

    }


    @Override
    protected long onSeekByTime(SyncTimestamp targetTime) {
        startDecodeThread();
        return targetTime.getTimestamp();
    }

    @Override
    protected long onReadFrame(SyncTimestamp targetTime) {
        startDecodeThread();
        return targetTime.getTimestamp();
    }

    protected synchronized void startDecodeThread() {
        if (isDestroy() || isDecodingFail()) {
            return;
        }
        if (decodeThread == null) {
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }


    /**
     * gif解码
     */
    private class DecodeThread extends Thread {

        boolean isRun = true;

        @Override
        public void run() {
            super.run();

            while (checkRun()) {
                try {

                    long tmpWaitTime = Math.round(waitTime);
                    // A zero duration falls back to 30 ms so the division below cannot divide by
                    // zero.
                    if (tmpWaitTime == 0) {
                        tmpWaitTime = 30;
                    }
                    // Division then modulo loops the animation, e.g. with 100 ms frames, target
                    // 2350 and 20 frames: 23 % 20 = 3.
                    int targetIndex = (int) (getTargetTime().getTimestamp() / tmpWaitTime) % (int) frameCount;
                    if (targetIndex != gifCurrentIndex) {
                        gifCurrentIndex = targetIndex;
                        Bitmap tmpBitmap = gifDrawable.seekToFrameAndGet(gifCurrentIndex);

                        Bitmap oldSrcBitmap = srcBitmap;

                        // Taking the lock waits for any draw in progress, so the old bitmap is
                        // recycled only after drawBitmap has finished with it.
                        synchronized (drawLock) {
                            srcBitmap = tmpBitmap;
                        }

                        if (oldSrcBitmap != null) {
                            if (!oldSrcBitmap.isRecycled()) {
                                oldSrcBitmap.recycle();
                            }
                        }
                        // Stamps the texture with the target time so it knows a new frame is
                        // available.
                        getGlTexture().setUTimestamp(getTargetTime().getTimestamp());

                    }

                    sleepFunc();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            delGifCodec();
        }

        void sleepFunc() {
            try {
                // Sleeps one frame duration, at least 10 ms.
                long time = (long) waitTime;
                if (time < 10) {
                    time = 10;
                }
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean checkRun() {
            // Also stops on end of stream, so the thread ends once EOS is set.
            return isRun && !isEos() && !isDestroy() && gifDrawable != null;
        }

        void delGifCodec() {
            release();
            setEos(true);
        }
    }


    @Override
    public void readFrame(long time, byte[][] buff) {

    }

    @Override
    public void readFrame(long time, byte[] buf) {
        // Requires the thread to have decoded a frame; it then copies the frame for the current
        // target time, not the time argument, into buf.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            long tmpWaitTime = Math.round(waitTime);
            if (tmpWaitTime == 0) {
                tmpWaitTime = 30;
            }
            int targetIndex = (int) (getTargetTime().getTimestamp() / tmpWaitTime) % (int) frameCount;
            Bitmap bitmap = gifDrawable.seekToFrameAndGet(targetIndex);
            ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
            byteBuffer.position(0);
            // buf must be large enough for the bitmap's pixel bytes.
            bitmap.copyPixelsToBuffer(byteBuffer);

            bitmap.recycle();
        }
    }

    @Override
    public int getLineSize() {
        return getFrameWidth();
    }


    private void drawBitmap(Canvas canvas) {
        if (drawOnCanvas != null) {
            synchronized (drawLock) {
                Bitmap tmpBitmap = srcBitmap;
                if (!isDestroy() && tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    drawOnCanvas.setMirror(isMirror);
                    drawOnCanvas.setFlip(isFlip);
                    drawOnCanvas.draw(canvas, tmpBitmap);
                }
            }
        }
    }

    @Override
    protected Canvas2dTexture createGLTexture() {
        Canvas2dTexture canvas2dTexture = new Canvas2dTextureVir(() -> RenderOptions.getOptions().getBaseRenderTextureSize());
        canvas2dTexture.setCanvasCallBack(this::drawBitmap);
        return canvas2dTexture;
    }

    @Override
    public Canvas2dTexture getGlTexture() {
        return (Canvas2dTexture) super.getGlTexture();
    }

    public void setMirror(boolean isMirror) {
        // Marks the texture for redraw so the new setting shows without waiting for a new frame.
        getGlTexture().flushNeedDraw();
        this.isMirror = isMirror;
    }

    public void setFlip(boolean isFlip) {
        getGlTexture().flushNeedDraw();
        this.isFlip = isFlip;
    }

    @Override
    protected void onDestroy() {
        context = null;
        // Once a decode thread exists, it releases in delGifCodec when checkRun fails.
        if (decodeThread == null) {
            release();
        }
    }

    /**
     * Nulling the fields first makes checkRun fail; the bitmap is recycled under drawLock so it is
     * not freed mid-draw.
     */
    private void release() {
        playTime = -1;
        GifDrawable oldGifDrawable = gifDrawable;

        Bitmap oldBitmap = srcBitmap;

        gifDrawable = null;
        srcBitmap = null;
        if (oldGifDrawable != null && !oldGifDrawable.isRecycled()) {

            oldGifDrawable.recycle();
        }
        synchronized (drawLock) {
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }

}

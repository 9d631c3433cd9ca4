/*
 * Plays an animated WebP as a canvas-backed GL texture. onDataSource opens the path through a
 * FrameSequenceHolder and derives the frame size, the per-frame wait, the frame count and the
 * total time. The first seek or read then starts one background DecodeThread. That thread turns
 * the current target timestamp into a frame index, decodes that frame into cacheBitmap, and copies
 * it under drawLock into drawBitmap. The texture's canvas callback and readFrame read drawBitmap
 * under the same lock. The holder and both bitmaps are released when the decode loop ends, or in
 * onDestroy when no thread was ever started.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.rastermill.FrameSequenceHolder;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

import java.nio.ByteBuffer;

public class WebPSource extends TextureSource{

    private FrameSequenceHolder frameSequenceHolder;

    /**
     * Index of the frame now held in the bitmaps; -1 means none, so the first loop pass always
     * decodes.
     */
    private int gifCurrentIndex = -1;

    private final Object drawLock = new Object();

    private DecodeThread decodeThread;

    /**
     * Frame shown to the canvas callback and to readFrame; its pixels are replaced only while
     * drawLock is held.
     */
    private Bitmap drawBitmap;

    /**
     * Decode target, touched only by the decode thread and by release, so decoding into it takes
     * no lock.
     */
    private Bitmap cacheBitmap;

    private Context context;

    /**
     * Is flip
     */
    private boolean isFlip;

    /**
     * Is mirror
     */
    private boolean isMirror;

    /**
     * Creates a new instance of WebPSource.
     */
    protected WebPSource(Context context) {
        this.context = context;
    }


    @Override
    protected void onDataSource(MediaPath mediaPath) {
        if (mediaPath.getLocationType() == MediaPath.LocationType.SDCARD){
            frameSequenceHolder = new FrameSequenceHolder(context, mediaPath.getPath(), ".webp");
        }else {
            frameSequenceHolder = new FrameSequenceHolder(context, mediaPath.getPath());
        }
        boolean ok = frameSequenceHolder.createFrameSequence();
        if (ok){
            waitTime = frameSequenceHolder.getWaitGifFrameTime();
            // A non-positive wait from the holder falls back to 30 ms per frame.
            if (waitTime <= 0){
                waitTime = 30;
            }

            frameWidth = frameSequenceHolder.getWidth();
            frameHeight = frameSequenceHolder.getHeight();
        }else {
            // On failure the holder is dropped, so checkRun is false and any decode loop that
            // starts exits at once and releases.
            frameSequenceHolder = null;
        }

        if (frameSequenceHolder != null){
            frameCount = frameSequenceHolder.getFrameCount();

            // With a 40 ms wait and 25 frames, totalTime is 1000 ms and frameRate is 1000/25 = 40,
            // the same value as the wait.
            totalTime = Math.round(waitTime * frameCount);

            frameRate = totalTime/(float)frameCount;

        }

        drawOnCanvas = new DrawOnCanvas(frameWidth,frameHeight);

    }

    @Override
    protected long onSeekByTime(SyncTimestamp targetTime) {
        // The decode thread reads getTargetTime itself, so a seek only has to make sure the thread
        // runs; the target is returned unchanged.
        startDecodeThread();
        return targetTime.getTimestamp();
    }

    @Override
    protected long onReadFrame(SyncTimestamp targetTime) {
        startDecodeThread();
        return targetTime.getTimestamp();
    }



    /**
     * Synchronized so that concurrent seek and read calls start at most one decode thread.
     */
    protected synchronized void startDecodeThread(){
        // decodeThread is never set back to null, so once its loop ends no new thread starts for
        // this instance.
        if (!isDestroy() && !isDecodingFail() && decodeThread == null){
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /**
     * Canvas callback of the texture. Flip and mirror are applied on every draw, and the lock
     * keeps a frame copy or the recycle in release from running mid-draw.
     */
    private void drawBitmap(Canvas canvas){
        if (drawOnCanvas != null){
            synchronized (drawLock){
                Bitmap draw = drawBitmap;
                if (!isDestroy() && draw != null && !draw.isRecycled()){
                    drawOnCanvas.setFlip(isFlip);
                    drawOnCanvas.setMirror(isMirror);
                    drawOnCanvas.draw(canvas,draw);
                }
            }
        }
    }

    @Override
    public void readFrame(long timestamp, byte[] toArray) {
        synchronized (drawLock){
            Bitmap copy = drawBitmap;
            if (copy != null && !copy.isRecycled()){
                ByteBuffer byteBuffer = ByteBuffer.wrap(toArray);
                byteBuffer.position(0);
                copy.copyPixelsToBuffer(byteBuffer);//每次都要从新复位指针，否则显示不出图片
            }
        }
    }

    @Override
    public void readFrame(long timestamp, byte[][] array) {

    }

    @Override
    public int getLineSize() {
        return getFrameWidth();
    }



    private class DecodeThread extends Thread{

        boolean isRun = true;

        @Override
        public void run() {
            super.run();

            while (checkRun()){

                try {
                    // Bitmaps are created lazily here; a failed allocation leaves the field null
                    // and is tried again on the next pass.
                    if (drawBitmap == null || drawBitmap.isRecycled()){
                        if (frameWidth > 0 && frameHeight > 0){
                            try {
                                drawBitmap = Bitmap.createBitmap(frameWidth,frameHeight,Bitmap.Config.ARGB_8888);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    if (cacheBitmap == null || cacheBitmap.isRecycled()){
                        if (frameWidth > 0 && frameHeight > 0){
                            try {
                                cacheBitmap = Bitmap.createBitmap(frameWidth,frameHeight,Bitmap.Config.ARGB_8888);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    long time = Math.round(waitTime);

                    if (time == 0){
                        time = 30;
                    }

                    // The frame index is elapsed time over the per-frame wait, wrapped by
                    // frameCount. With a 40 ms wait, 25 frames and a target of 1030 ms, 1030/40 =
                    // 25 and 25 % 25 = 0, so playback loops back to the first frame.
                    int i = (int) (getTargetTime().getTimestamp() / time);
                    i %= (int) frameCount;

                    // Decoding runs only when the index changes; otherwise the pass just sleeps.
                    if (i != gifCurrentIndex) {
                        gifCurrentIndex = i;
                        if (cacheBitmap != null && !cacheBitmap.isRecycled()){
                            frameSequenceHolder.getFrame(cacheBitmap, gifCurrentIndex);
                        }
                        // Only the copy into drawBitmap holds drawLock, so draws wait for the copy
                        // but not for decoding.
                        synchronized (drawLock){
                            Canvas canvas = new Canvas(drawBitmap);
                            // Clearing first stops transparent areas of the new frame from showing
                            // the previous one.
                            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
                            canvas.drawBitmap(cacheBitmap,0,0,null);
                        }

                        getGlTexture().setUTimestamp(getTargetTime().getTimestamp());
                    }
                    sleepFunc();

                }catch (Exception e){
                    e.printStackTrace();
                    break;
                }

            }// end while

            delGifCodec();
        }

        void sleepFunc(){
            try {
                long sleepT = (long) waitTime;
                // The sleep is at least 10 ms, so a very short wait cannot spin the loop.
                if (sleepT < 10){
                    sleepT = 10;
                }
                Thread.sleep(sleepT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /** 是否可以继续运行解码器 */
        boolean checkRun() {
            // The loop stops on end of stream, on destroy, or once release has cleared the holder.
            return isRun && !isEos() && !isDestroy() && frameSequenceHolder != null;
        }

        /** 清理解码器 */
        void delGifCodec() {
            release();
        }

    }


    @Override
    public Canvas2dTexture getGlTexture() {
        return (Canvas2dTexture) super.getGlTexture();
    }

    public void setMirror(boolean isMirror){
        //必须要先让原来的模型绘制一次
        getGlTexture().flushNeedDraw();
        this.isMirror = isMirror;
    }

    public void setFlip(boolean isFlip){
        //必须要先让原来的模型绘制一次
        getGlTexture().flushNeedDraw();
        this.isFlip = isFlip;
    }

    @Override
    protected Canvas2dTexture createGLTexture() {
        Canvas2dTextureVir canvas2dTexture = new Canvas2dTextureVir(()->{
            return RenderOptions.getOptions().getBaseRenderTextureSize();
        });
        canvas2dTexture.setCanvasCallBack(this::drawBitmap);
        return canvas2dTexture;
    }

    @Override
    protected void onDestroy() {
        // If a decode thread exists, release runs when its loop sees isDestroy. Only otherwise
        // does it run here.
        context = null;
        if (decodeThread == null){
            release();
        }

    }

    /**
     * Fields are cleared before anything is freed, so checkRun and later draws see null.
     * drawBitmap is recycled under drawLock so that no draw or readFrame is copying from it at
     * that moment; cacheBitmap needs no lock.
     */
    private void release(){
        FrameSequenceHolder holder = frameSequenceHolder;
        Bitmap d = drawBitmap;
        Bitmap c = cacheBitmap;
        frameSequenceHolder = null;
        drawBitmap = null;
        cacheBitmap = null;
        if (holder != null){
            holder.release();
        }
        synchronized (drawLock){
            if (d != null && !d.isRecycled()){
                d.recycle();
            }
        }

        if (c != null && !c.isRecycled()){
            c.recycle();
        }
    }
}

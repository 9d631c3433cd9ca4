/*
 * Presents an image, GIF or WebP file as a texture source, backed by one real decoding source
 * taken from the shared MediaSourcePool. When the path is set, size and timing come from a pooled
 * metadata source into cached fields, so callers get answers before any decoder exists.
 * checkSource obtains the real source lazily on bind, seek, read or getPlayTime, choosing the pool
 * getter by media type. Most getters prefer the live source's values and otherwise fall back to
 * the cached fields. freeSource and onDestroy give the source back to the pool and clear it, so
 * the next call fetches a fresh one.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;
import biz.renvania.ffplayerlibx.medias.sources.GIFSource;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;
import biz.renvania.ffplayerlibx.medias.sources.WebPSource;

public class ImageSourceVir extends VirtualTextureSource{

    /**
     * Shared singleton pool; every source taken from it here is handed back through
     * freeMediaSource.
     */
    private final MediaSourcePool pool = MediaSourcePool.getPool();

    /**
     * Null until checkSource runs, and set back to null by freeSource and onDestroy.
     */
    private TextureSource source;   //真实的图像资源

    /**
     * Flip and mirror flags are only stored here; they reach the source when synMirrorAndFlip is
     * called.
     */
    private boolean textureFlip;    //翻转
    private boolean textureMirror;  //镜像

    /**
     * Fills the cached fields from the pooled metadata source. If that source is null, the fields
     * keep their earlier values. playTime is set to -1 to mean that no frame has been played yet.
     */
    @Override
    protected void onDataSource(MediaPath path) {
        if (isSourceNotExist()) {
            return;
        }
        playTime = -1;

        // 只从元数据源读取属性
        ImageMetadataSource metadataSource = pool.getImageMetadataSource(path);
        if (metadataSource == null) {
            return;
        }

        frameWidth = metadataSource.getFrameWidth();
        frameHeight = metadataSource.getFrameHeight();
        totalTime = metadataSource.getTotalTime();
        frameCount = metadataSource.getFrameCount();
        frameRate = metadataSource.getFrameRate();
        waitTime = metadataSource.getWaitTime();
    }

    /**
     * Runs after the base class refreshes the exist flag, so a path that appears later still gets
     * its size and timing read.
     */
    @Override
    public void updateSourceExistState() {
        super.updateSourceExistState();
        if (isSourceNotExist()) {
            return;
        }
        onDataSource(mediaPath);
    }

    /**
     * 创建源
     */
    private synchronized void checkSource() {
        if (isSourceNotExist()) {
            return;
        }
        playTime = -1;
        if (source == null || source.isDestroy()) {
            if (mediaPath.getMediaType() == MediaPath.MediaType.IMAGE) {
                this.source = pool.getBMPSource(mediaPath);
            } else if (mediaPath.getMediaType() == MediaPath.MediaType.GIF) {
                this.source = pool.getGIFSource(mediaPath);
            } else if (mediaPath.getMediaType() == MediaPath.MediaType.WEBP) {
                this.source = pool.getWebPSource(mediaPath);
            }
        }
    }


    /**
     * 进行同步镜像和翻转操作
     */
    public void synMirrorAndFlip(){
        if (source instanceof WebPSource){
            WebPSource webPSource = (WebPSource) this.source;
            webPSource.setMirror(textureMirror);
            webPSource.setFlip(textureFlip);
        }

        if (source instanceof GIFSource){
            GIFSource gifSource = (GIFSource) this.source;
            gifSource.setMirror(textureMirror);
            gifSource.setFlip(textureFlip);
        }
    }


    @Override
    public void bindingSource() {
        checkSource();
    }

    @Override
    public void freeSource() {
        if (source != null){
            pool.freeMediaSource(source);
        }
        playTime = -1;
        source = null;
    }

    @Override
    protected long onSeekByTime(SyncTimestamp timestamp) {
        checkSource();
        if (source != null) {
            source.seekByTime(timestamp);
        }
        return timestamp.getTimestamp();
    }

    @Override
    protected long onReadFrame(SyncTimestamp timestamp) {
        checkSource();
        // No further reads once the source reports end of stream; the requested timestamp is still
        // returned.
        if (source != null && (!source.isEos())) {
            source.readFrame(timestamp);
        }
        return timestamp.getTimestamp();
    }

    @Override
    public void readFrame(long timestamp, byte[][] data) {
        if (isSourceNotExist()) {
            return;
        }
        checkSource();
        source.readFrame(timestamp, data);
    }

    @Override
    public void readFrame(long timestamp, byte[] data) {
        if (isSourceNotExist()) {
            return;
        }
        checkSource();
        source.readFrame(timestamp, data);
    }

    @Override
    public int getLineSize() {
        return getFrameWidth();
    }

    @Override
    public long getPlayTime() {
        if (isSourceNotExist()) {
            return playTime;
        }
        checkSource();
        if (this.source != null) {
            return this.source.getPlayTime();
        }
        return playTime;
    }

    @Override
    public long getTotalTime() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getTotalTime();
        }
        return totalTime;
    }

    @Override
    public double getWaitTime() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getWaitTime();
        }
        return waitTime;
    }

    @Override
    public float getFrameRate() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getFrameRate();
        }
        return frameRate;
    }

    @Override
    public long getFrameCount() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getFrameCount();
        }
        return frameCount;
    }

    @Override
    public GLTexture getGlTexture() {
        if (source != null){
            return source.getGlTexture();
        }
        return null;
    }

    @Override
    public int getFrameWidth() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getFrameWidth();
        }
        return frameWidth;
    }

    @Override
    public int getFrameHeight() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getFrameHeight();
        }
        return frameHeight;
    }

    @Override
    public int getRotate() {
        if (isSourceNotExist()) {
            return 0;
        }
        if (source != null){
            return source.getRotate();
        }
        return rotate;
    }

    @Override
    public DrawOnCanvas getFillDrawCanvas() {
        if (source != null){
            return source.getFillDrawCanvas();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        if (source != null){
            pool.freeMediaSource(source);
        }
        source = null;
    }


    public void setTextureMirror(boolean textureMirror) {
        this.textureMirror = textureMirror;
    }

    public void setTextureFlip(boolean textureFlip) {
        this.textureFlip = textureFlip;
    }
}

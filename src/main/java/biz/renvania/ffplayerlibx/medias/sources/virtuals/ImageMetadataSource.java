/*
 * Gathers only the size and timing of an image, GIF or WebP path. Still images are measured with
 * bounds-only decoding, corrected for EXIF rotation, and given an unbounded duration. GIF and WebP
 * values are copied from a pooled source that goes straight back to the pool. The seek, read,
 * frame, texture and binding members do nothing or return 0 or null.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;

import java.io.InputStream;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;

/**
 * 只是读取图片的原始宽高等信息，使用完毕可随时回收
 */
public class ImageMetadataSource extends VirtualTextureSource {


    @Override
    protected void onDataSource(MediaPath mediaPath) {

        MediaSourcePool pool = MediaSourcePool.getPool();

        playTime = -1;

        if (mediaPath.getMediaType() == MediaPath.MediaType.IMAGE) {

            loadBMPSize();
            // A still image gets an unbounded duration and frame count so it never ends; a rate of
            // 100 frames per second matches the 10 ms wait.
            totalTime = Long.MAX_VALUE;
            frameCount = Long.MAX_VALUE;
            frameRate = 100;
            waitTime = 10;

        }else if (mediaPath.getMediaType() == MediaPath.MediaType.GIF){
            // The pooled source is used only for its getters and is returned to the pool right
            // after. Media types other than these three leave every field unchanged.
            TextureSource textureSourceX = pool.getGIFSource(mediaPath);

            frameWidth = textureSourceX.getFrameWidth();
            frameHeight = textureSourceX.getFrameHeight();

            totalTime = textureSourceX.getTotalTime();

            frameCount = textureSourceX.getFrameCount();

            frameRate = textureSourceX.getFrameRate();

            waitTime = textureSourceX.getWaitTime();

            pool.freeMediaSource(textureSourceX);

        }else if (mediaPath.getMediaType() == MediaPath.MediaType.WEBP){
            TextureSource textureSourceX = pool.getWebPSource(mediaPath);

            frameWidth = textureSourceX.getFrameWidth();
            frameHeight = textureSourceX.getFrameHeight();

            totalTime = textureSourceX.getTotalTime();

            frameCount = textureSourceX.getFrameCount();

            frameRate = textureSourceX.getFrameRate();

            waitTime = textureSourceX.getWaitTime();

            pool.freeMediaSource(textureSourceX);
        }
    }

    /**
     * Asset images are measured bounds-only through BitmapUtil and get no EXIF rotation; other
     * paths go through a Uri.
     */
    private void loadBMPSize(){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度，即opts.width和opts.height。
        opts.inJustDecodeBounds = true;
        if(mediaPath.getLocationType() == MediaPath.LocationType.ASSERT){
            BitmapUtil.getImageFromAssetsFile(AppContext.context.getResources(),mediaPath.getPath(), opts);
            frameWidth = opts.outWidth;
            frameHeight = opts.outHeight;
            return;
        }

        Uri uri = Uri.parse(mediaPath.getPath());
        String scheme = uri.getScheme();
        if(null == scheme){
            uri = Uri.parse("file://" + mediaPath.getPath());
            scheme = "file";
        }

        int imageAngle = 0;
        try {
            // EXIF orientation defaults to 1 when absent and is turned into degrees; schemes other
            // than file and content keep an angle of 0.
            if(scheme.equalsIgnoreCase("file")){
                ExifInterface exif = new ExifInterface(uri.getPath());
                float exifRotation = BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
                imageAngle = (int)exifRotation;
            } else if(scheme.equalsIgnoreCase("content")){
                String mPath = BitmapUtil.imagelPathFromURI(AppContext.context, uri);
                ExifInterface exif = new ExifInterface(mPath);
                float exifRotation = BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt("Orientation", 1));
                imageAngle = (int)exifRotation;
            }
        } catch (Exception e) {
            // 读取不到方向信息时按不旋转处理
        }


        try {
            InputStream stream = AppContext.context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = BitmapUtil.optionOfBitmapFromStream(AppContext.context.getContentResolver().openInputStream(uri));

            if (stream != null){
                stream.close();
            }

            int w = options.outWidth;
            int h = options.outHeight;

            // Quarter turns swap the sides: a 4000x3000 picture tagged 90 degrees gives frameWidth
            // 3000 and frameHeight 4000.
            if (imageAngle == 90 || imageAngle == 270){
                frameWidth = h;
                frameHeight = w;
            }else {
                frameWidth = w;
                frameHeight = h;
            }
        }catch (Exception e){
            // If the size cannot be read, frameWidth and frameHeight keep their earlier values.
            e.printStackTrace();
        }

    }

    /**
     * Seek and read do nothing here and always report 0.
     */
    @Override
    protected long onSeekByTime(SyncTimestamp targetTime) {
        return 0;
    }

    @Override
    protected long onReadFrame(SyncTimestamp targetTime) {
        return 0;
    }


    @Override
    protected void onDestroy() {

    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public double getWaitTime() {
        return waitTime;
    }

    @Override
    public float getFrameRate() {
        return frameRate;
    }

    @Override
    public long getFrameCount() {
        return frameCount;
    }

    @Override
    public int getFrameWidth() {
        return frameWidth;
    }

    @Override
    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * rotate is not written in this class; the EXIF angle is already folded into frameWidth and
     * frameHeight.
     */
    @Override
    public int getRotate() {
        return rotate;
    }

    @Override
    public void bindingSource() {

    }

    @Override
    public void freeSource() {
        //不释放
    }

    @Override
    public long getPlayTime() {
        return 0;
    }

    @Override
    public void readFrame(long timestamp, byte[] toArray) {

    }

    @Override
    public void readFrame(long timestamp, byte[][] array) {

    }

    @Override
    public int getLineSize() {
        return 0;
    }

    /**
     * No texture is made for metadata-only sources.
     */
    @Override
    public GLTexture getGlTexture() {
        return null;
    }
}

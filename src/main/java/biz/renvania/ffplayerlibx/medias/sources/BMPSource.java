/*
 * Loads a single still image, from the assets or from a URI, into a bitmap and serves it as a
 * texture source that never ends. onDataSource decodes the bitmap and fills the frame size and
 * timing fields. createGLTexture later hands that bitmap to a texture and drops its own reference,
 * so the two must run in that order for the texture to get the image. Seeks and frame reads only
 * stamp the requested time onto the texture, and onDestroy recycles the bitmap only if it was
 * never handed over.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.BMPTextureVir;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.utils.SampleBitmapCrop;
import mobi.alriro.lib.bitmap.BitmapUtil;

public class BMPSource extends TextureSource {
    // bitmap资源
    private Bitmap srcBitmap;

    // 上下文
    private Context context;

    protected BMPSource(Context context) {
        this.context = context;
    }

    /**
     * 当源数据时
     *
     * @param mediaPath 媒体路径
     */
    @Override
    protected void onDataSource(MediaPath mediaPath) {
        if (mediaPath.getLocationType() == MediaPath.LocationType.ASSERT) {
            // Asset paths are loaded directly; only the URI branch below reads the bounds and
            // picks a decode size.
            srcBitmap = BitmapUtil.getImageFromAssetsFile(AppContext.context.getResources(), mediaPath.getPath());
        } else {
            Uri uri = Uri.parse(mediaPath.getPath());
            if (uri.getScheme() == null) {
                uri = Uri.parse("file://" + mediaPath.getPath());
            }
            // Fallback size, kept when the stream cannot be opened and the bounds are never read.
            int bmpWidth = 1080;
            int bmpHeight = 1080;
            try {
                BitmapFactory.Options ops = BitmapUtil.optionOfBitmapFromStream(AppContext.context.getContentResolver().openInputStream(uri));
                bmpWidth = ops.outWidth;
                bmpHeight = ops.outHeight;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Point outputSize = new Point(bmpWidth, bmpHeight);

            // The render options get the path and the point and may change it; only its x is read
            // afterwards.
            RenderOptions.getOptions().getMediaRenderTextureSize(mediaPath.getPath(), outputSize);

            float win = outputSize.x;
            // Scales the width by the ratio of the longer side to the shorter one. A 2000x1000
            // image with x left at 2000 gives k = 2 and win = 4000, and a 1000x2000 image gives k
            // = 0.5 and the same 4000.
            float k = (float) bmpWidth / (float) bmpHeight;

            if (k != 1) {
                if (k > 1) {
                    win = win * k;
                } else {
                    win = win / k;
                }
            }
            // A zero width or height makes k zero or infinite and so win infinite; that, or a
            // non-positive result, falls back to the plain x.
            if (win <= 0 || win == Float.NEGATIVE_INFINITY || win == Float.POSITIVE_INFINITY) {
                win = outputSize.x;
            }
            srcBitmap = SampleBitmapCrop.CropItemImage(context, uri, (int) (win));
        }
        // After a failed load the frame fields stay unset and no bitmap is later given to the
        // texture.
        if (srcBitmap == null) {
            return;
        }
        frameWidth = srcBitmap.getWidth();
        frameHeight = srcBitmap.getHeight();

        // A still image has no end, so its length and frame count are set to the largest long.
        totalTime = Long.MAX_VALUE;
        frameCount = Long.MAX_VALUE;
        // 100 frames per second gives a 10 ms wait between frames.
        frameRate = 100;
        waitTime = 1000.0 / frameRate;
    }

    /**
     * 当寻时时
     *
     * @param syncTimestamp 同步时间戳
     * @return {@link Long}
     */
    @Override
    protected long onSeekByTime(SyncTimestamp syncTimestamp) {
        // Nothing is decoded per frame; the texture only records the time it should show.
        getGlTexture().setUTimestamp(syncTimestamp.getTimestamp());
        return syncTimestamp.getTimestamp();
    }

    /**
     * 读取帧数据
     *
     * @param syncTimestamp 同步数据戳
     * @return {@link Long}
     */
    @Override
    protected long onReadFrame(SyncTimestamp syncTimestamp) {
        getGlTexture().setUTimestamp(syncTimestamp.getTimestamp());
        return syncTimestamp.getTimestamp();
    }


    /**
     * 读取帧数据
     *
     * @param length   长度
     * @param nextData 下一个数据
     */
    @Override
    public void readFrame(long length, byte[] nextData) {
        // Once createGLTexture has taken the bitmap, srcBitmap is null and nothing is copied.
        // Pixels are written from the start of nextData, which must hold the whole bitmap.
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            ByteBuffer buffer = ByteBuffer.wrap(nextData);
            buffer.position(0);
            srcBitmap.copyPixelsToBuffer(buffer);
        }
    }

    /**
     * 读取帧数据
     *
     * @param length 长度
     * @param data   数据
     */
    @Override
    public void readFrame(long length, byte[][] data) {

    }

    /**
     * 获取行大小
     *
     * @return int
     */
    @Override
    public int getLineSize() {
        // The row length is the frame width in pixels, not in bytes.
        return getFrameWidth();
    }


    @Override
    protected BMPTexture createGLTexture() {
        BMPTexture glTexture = new BMPTextureVir(frameWidth, frameHeight);
        if (getMediaPath() != null && srcBitmap != null && !srcBitmap.isRecycled()) {
            glTexture.setSrcBitmap(srcBitmap, getMediaPath().getPath());
            // Ownership passes to the texture; clearing the field keeps onDestroy from recycling a
            // bitmap the texture still uses.
            srcBitmap = null;
        }
        return glTexture;
    }


    /**
     * 获取GL纹理
     *
     * @return {@link BMPTexture}
     */
    @Override
    public BMPTexture getGlTexture() {
        return (BMPTexture) super.getGlTexture();
    }

    /**
     * 销毁的时候
     */
    @Override
    protected void onDestroy() {
        getGlTexture().destroy();
        Bitmap bitmap = this.srcBitmap;
        this.srcBitmap = null;
        context = null;
        // Only a bitmap that was never handed to the texture is recycled here.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}

/*
 * Wraps a Bitmap as a 2D GL texture that is uploaded on demand. setSrcBitmap stores the source,
 * updateTexImage builds the texture while it is unbuilt, and releaseTexture deletes the GL texture
 * and recycles the bitmap.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * 可以传入一张Bitmap
 * 作为一个纹理
 */
public class BMPTexture extends GLTexture {

    protected Bitmap srcBitmap;
    protected String srcFilePath;

    protected BMPTexture(int texWidth, int texHeight) {
        super(texWidth, texHeight);
    }


    /**
     * Only stores the bitmap; the upload happens later in buildTexture. releaseTexture recycles
     * whatever bitmap is stored here.
     */
    public void setSrcBitmap(Bitmap srcBitmap, String filePath) {
        this.srcBitmap = srcBitmap;
        this.srcFilePath = filePath;
    }


    @Override
    public boolean buildTexture() {
        // A missing or recycled bitmap leaves the texture unbuilt, so the next updateTexImage
        // tries again.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            isBuilt = false;
            return false;
        }
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            srcBitmap = null;
            return false;
        }
        textureID = OpenGlUtils.loadTexture(srcBitmap, textureID, true, texFilter);
        isBuilt = true;
        return true;
    }

    protected String getSrcFilePath() {
        return srcFilePath;
    }

    @Override
    public void updateTexImage() {
        boolean isCreate = false;
        if (!isBuilt()) {
            isCreate = buildTexture();
        }
        onUpdateTexImage();
        // A fresh build sets u=0 and p=-1, so isNeedDraw is true (0 != -1) and the new image gets
        // drawn; later calls set p=u, which keeps it false until a new timestamp arrives.
        if (isCreate) {
            uTimestamp = 0;
            pTimestamp = -1;
        } else {
            pTimestamp = uTimestamp;
        }
    }

    @Override
    protected void onUpdateTexImage() {
    }

    @Override
    public void releaseTexture() {
        this.isBuilt = false;
        int[] textures = new int[]{textureID};
        GLES20.glDeleteTextures(1, textures, 0);
        textureID = -1;
        if (srcBitmap != null) {
            srcBitmap.recycle();
        }
        srcBitmap = null;
        restTimestamp();
    }
}

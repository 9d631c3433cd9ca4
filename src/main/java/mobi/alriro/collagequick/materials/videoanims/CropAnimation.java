package mobi.alriro.collagequick.materials.videoanims;

import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;

/**
 * Zooms a material's texture crop about the centre of the texture: a scale of 1.2 shows the
 * middle 1/1.2 of the frame. The zoom is written into the crop's texture matrix, which the
 * renderer applies to the texture coordinates.
 */
public class CropAnimation {

    private long duration;
    private TextureCrop textureCrop;
    // Rotation of the source frame; a zoom about the centre looks the same at any rotation.
    private float sourceRotate;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setTextureCrop(TextureCrop textureCrop) {
        this.textureCrop = textureCrop;
    }

    public void setSourceRotate(float sourceRotate) {
        this.sourceRotate = sourceRotate;
    }

    // Writes the zoom into the crop matrix (texture coordinates shrink around 0.5, 0.5).
    public void setScale(float scale) {
        if (textureCrop == null || scale <= 0) {
            return;
        }
        float[] m = textureCrop.getTextureCropMatrix();
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(m, 0, 1f / scale, 1f / scale, 1f);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
    }
}

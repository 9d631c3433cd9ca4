package biz.renvania.ffplayerlibx.animate;

import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;

/**
 * The texture crop a crop animation moves: translate (in texture units), rotate (degrees) around
 * a centre (texture units, default the middle) and scale; update() turns them into the texture
 * crop matrix the renderer samples with.
 */
public class AnimateTextureCrop extends TextureCrop {

    private float translateX;
    private float translateY;
    private float rotate;
    private float centreX = 0.5f;
    private float centreY = 0.5f;
    private float scaleCrop = 1f;

    public AnimateTextureCrop() {
        super(FillType.FIT_XY);
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void setRotateCentre(float x, float y) {
        centreX = x;
        centreY = y;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    /**
     * Rebuilds the matrix: a zoom in (scale > 1) samples a smaller part of the texture around the
     * centre, so the sampling matrix uses the inverse scale and the opposite move and rotation.
     */
    public void update() {
        float[] m = getTextureCropMatrix();
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, centreX - translateX, centreY - translateY, 0);
        Matrix.rotateM(m, 0, -rotate, 0, 0, 1);
        float s = scaleCrop == 0 ? 1f : 1f / scaleCrop;
        Matrix.scaleM(m, 0, s, s, 1);
        Matrix.translateM(m, 0, -centreX, -centreY, 0);
    }
}

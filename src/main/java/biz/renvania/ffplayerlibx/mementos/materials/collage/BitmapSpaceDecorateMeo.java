/*
 * Captures how a bitmap decoration is drawn inside a collage space: an offset, a scale per axis, a
 * size cap and a texture name. instanceSpaceDrawDecorate returns a new BitmapSpaceDrawDecorate
 * without applying these values, so a caller must read them back through the getters.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;

/**
 * 图片绘制装饰Meo
 */
public class BitmapSpaceDecorateMeo extends SpaceDrawDecorateMeo {

    private static final long serialVersionUID = 1L;

    private float drawTranslateX;
    private float drawTranslateY;

    /**
     * The scales start at 1, so a memento whose setters are never called describes an unscaled
     * draw. The translations start at 0, as does maxBitmapDrawSize.
     */
    private float drawScaleX = 1f;
    private float drawScaleY = 1f;

    private float maxBitmapDrawSize;//最大图片绘制尺寸

    /**
     * Only the name is stored; no texture is loaded or checked here, and it stays null until set.
     */
    private String textureName;

    /**
     * 实例化空间绘画装饰
     *
     * @return 空间绘画装饰
     */
    @Override
    public SpaceDrawDecorate instanceSpaceDrawDecorate() {
        return new BitmapSpaceDrawDecorate();
    }

    public float getDrawScaleX() {
        return drawScaleX;
    }

    public float getDrawScaleY() {
        return drawScaleY;
    }

    public float getDrawTranslateX() {
        return drawTranslateX;
    }

    public float getDrawTranslateY() {
        return drawTranslateY;
    }

    public float getMaxBitmapDrawSize() {
        return maxBitmapDrawSize;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setDrawScaleX(float drawScaleX) {
        this.drawScaleX = drawScaleX;
    }

    public void setDrawScaleY(float drawScaleY) {
        this.drawScaleY = drawScaleY;
    }

    public void setDrawTranslateX(float drawTranslateX) {
        this.drawTranslateX = drawTranslateX;
    }

    public void setDrawTranslateY(float drawTranslateY) {
        this.drawTranslateY = drawTranslateY;
    }

    public void setMaxBitmapDrawSize(float maxBitmapDrawSize) {
        this.maxBitmapDrawSize = maxBitmapDrawSize;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }
}

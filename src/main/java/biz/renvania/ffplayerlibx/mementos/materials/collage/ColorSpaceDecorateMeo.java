/*
 * Holds the settings of a plain border decoration: its width, colour, style code, an optional
 * texture name and a shadow flag. instanceSpaceDrawDecorate yields a new ColorBorderDraw without
 * passing these values on, so they must be read back through the getters.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;

/**
 * 简单边框绘画装饰Meo
 */
public class ColorSpaceDecorateMeo extends SpaceDrawDecorateMeo {

    private static final long serialVersionUID = 1L;

    //边框宽度
    private float borderWidth;
    //边框颜色
    private int borderColor = 0;
    //边框样式
    private int borderDrawStyle = 0;
    //边框纹理
    private String borderTexture;

    //是否投影
    private boolean enableShadow = false;

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderDrawStyle() {
        return borderDrawStyle;
    }

    public String getBorderTexture() {
        return borderTexture;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public boolean isEnableShadow() {
        return enableShadow;
    }

    /**
     * Any int is accepted with no range check. The colour starts at 0, as does borderDrawStyle,
     * and enableShadow starts false.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderDrawStyle(int borderDrawStyle) {
        this.borderDrawStyle = borderDrawStyle;
    }

    /**
     * The texture stays null until set, and only its name is kept.
     */
    public void setBorderTexture(String borderTexture) {
        this.borderTexture = borderTexture;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setEnableShadow(boolean enableShadow) {
        this.enableShadow = enableShadow;
    }

    /**
     * 实例化绘画装饰
     *
     * @return 简单边框绘画装饰
     */
    @Override
    public SpaceDrawDecorate instanceSpaceDrawDecorate() {
        return new ColorBorderDraw();
    }

}

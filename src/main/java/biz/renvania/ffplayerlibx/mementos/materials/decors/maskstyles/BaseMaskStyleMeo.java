/*
 * Abstract base for mask-style mementos, holding the angle, radius and center-line point that all
 * of them share. Concrete subclasses add their own fields and must implement instanceMaskStyle, so
 * the memento class decides which MaskStyle type gets built.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

import mask.MaskStyle;

/**
 * 基础掩饰样式备忘录对象
 *
 */
public abstract class BaseMaskStyleMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;


    /**
     * 蒙版形状角度
     */
    private float maskAngle;

    /**
     * 蒙版形状大小
     */
    private float maskRadius;

    /**
     * 中央横线位置点
     */
    private float[] lineCentPoint;

    public BaseMaskStyleMeo() {
    }

    public float[] getLineCentPoint() {
        return lineCentPoint;
    }

    public float getMaskAngle() {
        return maskAngle;
    }

    public float getMaskRadius() {
        return maskRadius;
    }



    public void setLineCentPoint(float[] lineCentPoint) {
        this.lineCentPoint = lineCentPoint;
    }

    public void setMaskAngle(float maskAngle) {
        this.maskAngle = maskAngle;
    }

    public void setMaskRadius(float maskRadius) {
        this.maskRadius = maskRadius;
    }



    /**
     * Concrete subclasses here each return a new instance of their own style class.
     */
    public abstract MaskStyle instanceMaskStyle();
}

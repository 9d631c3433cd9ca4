/*
 * Adds no fields to the base mask memento and only selects LinearMaskStyle as the style that
 * instanceMaskStyle creates.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import mask.LinearMaskStyle;
import mask.MaskStyle;

/**
 * 线性蒙板样式备忘录
 *
 */
public class LinearMaskStyleMeo extends BaseMaskStyleMeo {
    private static final long serialVersionUID = 1L;

    public LinearMaskStyleMeo() {
    }

    @Override
    public MaskStyle instanceMaskStyle() {
        return new LinearMaskStyle();
    }
}

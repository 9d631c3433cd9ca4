/*
 * A visitor built around one target material. The shape- and mask-decor callbacks defer to the
 * MaterialVisitor defaults, and getResult returns null.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import decor.MaskDecor;
import decor.ShapeDecorMaterial;

/**
 * 将覆盖于特定Part上的Decor装饰获取到
 *
 */
public class SortDecorActor extends MaterialVisitor {

    /**
     * The material passed to the constructor; nothing in this class reads it.
     */
    private BaseMaterial actionMaterial;

    public SortDecorActor(BaseMaterial materialPart) {
        this.actionMaterial = materialPart;
    }


    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecor) {
        super.onShapeDecor(shapeDecor);
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        super.onMaskDecor(maskDecor);
    }

    /**
     * 获取结果
     *
     * @return 结果
     */
    public BaseMaterial getResult() {
        return null;
    }

}

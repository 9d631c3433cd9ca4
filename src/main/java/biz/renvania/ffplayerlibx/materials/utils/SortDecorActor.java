package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.materials.decors.ShapeDecor;

/**
 * 将覆盖于特定Part上的Decor装饰获取到
 *
 */
public class SortDecorActor extends BaseMaterialActor {

    private MaterialPart actionMaterial;

    /**
     * The part whose covering decors are to be collected.
     */
    public SortDecorActor(MaterialPart materialPart) {
        this.actionMaterial = materialPart;
    }


    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {
        // Both decor hooks only forward to the base actor.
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
    public MaterialPart getResult() {
        return null;
    }

}

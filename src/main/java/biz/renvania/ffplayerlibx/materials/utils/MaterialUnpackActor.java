package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.materials.decors.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.materials.decors.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.wrappers.BgWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.BlandWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.PIPWrapper;

/**
 * 素材拆包
 *
 */
public class MaterialUnpackActor<T extends MaterialPart> extends BaseMaterialActor {

    /**
     * 需要寻找的素材类型
     */
    @SuppressWarnings("all")
    protected Class machClass;

    /**
     * Only the parent is kept. A match must be a direct child of this parent, meaning the given
     * part or one of its siblings; materialPart must be non-null.
     */
    protected MaterialPart parentPart;

    protected T resultMaterial = null;

    public MaterialUnpackActor(Class machClass, MaterialPart materialPart) {
        super();
        this.machClass = machClass;
        this.parentPart = materialPart.getParent();
    }

    @Override
    public void onPIPWrapper(PIPWrapper material) {
        // Exact class match only, so subclasses of machClass never match. Each handler repeats
        // this check. If several materials match, the last one visited wins; with no match the
        // result is null.
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onBlandWrapper(BlandWrapper material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onBgWrapper(BgWrapper material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onShapeDecor(ShapeDecor material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onMaskDecor(MaskDecor material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor material) {
        if (material.getClass() == machClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    public T getResult() {
        return resultMaterial;
    }
}

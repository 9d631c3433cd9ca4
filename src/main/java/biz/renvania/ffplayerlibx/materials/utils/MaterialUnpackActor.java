/*
 * Visits a material tree to find a material of a given class that sits under the same parent as
 * the part passed to the constructor. A caller builds it with the class and a part, passes it to a
 * material's acceptAction, then reads getResult, as the speed lookups in FollowObserver do.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;
import app.material.BgMaterial;
import app.material.BlendMaterial;
import app.material.PipMaterial;

/**
 * 素材拆包
 *
 */
public class MaterialUnpackActor<T extends BaseMaterial> extends MaterialVisitor {

    /**
     * 需要寻找的素材类型
     */
    @SuppressWarnings("all")
    protected Class matchClass;

    /**
     * Captured once at construction, so the part must not be null, and later reparenting is not
     * seen.
     */
    protected BaseMaterial parentPart;

    /**
     * Never reset, so a reused actor keeps its last match until a later one overwrites it.
     */
    protected T resultMaterial = null;

    /**
     * Matches are cast to T without a check, so matchClass is expected to be T's own class.
     */
    public MaterialUnpackActor(Class matchClass, BaseMaterial materialPart) {
        super();
        this.matchClass = matchClass;
        this.parentPart = materialPart.getParent();
    }

    @Override
    public void onPIPWrapper(PipMaterial material) {
        // Exact class match only, so subclasses of matchClass never match. Each handler repeats
        // this check. If several materials match, the last one visited wins; with no match the
        // result is null.
        if (material.getClass() == matchClass) {
            // The parent is compared by reference, so a part with no parent matches only materials
            // with no parent.
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onBlandWrapper(BlendMaterial material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onBgWrapper(BgMaterial material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onShapeDecor(ShapeDecorMaterial material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }


    @Override
    public void onMaskDecor(MaskDecor material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    /**
     * Seven handlers carry this check: PIP, texture, blend, background, shape, mask and play-speed
     * materials.
     */
    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor material) {
        if (material.getClass() == matchClass) {
            if (material.getParent() == parentPart) {
                resultMaterial = (T) material;
            }
        }
    }

    public T getResult() {
        return resultMaterial;
    }
}

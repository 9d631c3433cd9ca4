/*
 * Abstract base for layout template loaders. Callers give it the use mode and the list of input
 * materials, and subclasses implement building, initializing, counting and clearing templates. Two
 * shared helpers manage the filter layers of one space material: setSpaceEffect handles
 * EffectMaterial layers, and setSpaceFilter handles plain FilterMaterial layers while leaving
 * effect and adjustment layers alone.
 */
package mobi.alriro.collagequick.activity.loader;

import android.os.Handler;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.materials.EffectMaterial;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * 布局模板资源加载
 */
public abstract class LayoutTemplateLoader {

    /**
     * 使用模式
     */
    protected CollageActivityX.CollageUse collageUse;
    /**
     * 输入图片素材
     */
    protected ArrayList<BaseMaterial> inputMaterials;

    public LayoutTemplateLoader() {
    }

    public void setCollageUse(CollageActivityX.CollageUse collageUse) {
        this.collageUse = collageUse;
    }

    /**
     * The list is stored by reference. Subclasses index into it when filling spaces; the magazine
     * loader picks entries by each space's image number.
     */
    public void setInputMaterials(ArrayList<BaseMaterial> inputMaterials) {
        this.inputMaterials = inputMaterials;
    }

    /**
     * 初始化模板
     */
    public abstract void iniTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial
            , int templateNumber, Handler handler, Runnable finishRunnable);

    /**
     * 获取模板总数量
     */
    public abstract int getTemplateCount(MyProjectX projectX);

    /**
     * 清除模板
     */
    public abstract void clearTemplate(MyProjectX projectX, MyLayoutMaterial layoutMaterial, Handler handler);

    /**
     * 设置单个空间中的画面效果
     */
    public boolean setSpaceEffect(BaseMaterial spaceMedia, GPUFilterType filterType) {
        // Returns isAdjust() of the effect that ends up carrying the filter. A null filter or
        // NOFILTER removes every EffectMaterial from the space and returns false.
        boolean isNoAdjust = false;
        int i;
        boolean empty = true;
        if (filterType == null || filterType == GPUFilterType.NOFILTER) {
            i = 0;
            while (i < spaceMedia.getMaterialSize()) {
                BaseMaterial material = spaceMedia.getMaterial(i);
                if (material instanceof EffectMaterial) {
                    spaceMedia.delMaterial(material);
                    // Stepping i back after a deletion offsets the shift of later children. With
                    // effects at 1 and 2, deleting at 1 sets i to 0, the increment makes it 1, and
                    // the former child 2 is checked next instead of being skipped.
                    i--;
                }
                i++;
            }
            return false;
        }
        // Only the first EffectMaterial found gets the new filter type; the break stops at it.
        for (int mIndex = 0; mIndex < spaceMedia.getMaterialSize(); mIndex++) {
            BaseMaterial material = spaceMedia.getMaterial(mIndex);
            if (material instanceof EffectMaterial) {
                EffectMaterial effectMaterial = (EffectMaterial) material;
                effectMaterial.setFilterType(filterType);
                isNoAdjust = effectMaterial.isAdjust();
                empty = false;
                break;
            }
        }
        // No effect layer existed, so a new infinite one is appended and its isAdjust() value is
        // returned.
        if (empty) {
            EffectMaterial effectMaterial = new EffectMaterial(filterType);
            effectMaterial.setInfinite(true);
            spaceMedia.addMaterial(effectMaterial);
            isNoAdjust = effectMaterial.isAdjust();
        }
        return isNoAdjust;
    }

    /**
     * 设置空间中的画面滤镜
     */
    public void setSpaceFilter(BaseMaterial spaceMedia, GPUFilterType filterType) {
        // Only plain FilterMaterial layers are touched here. Subclasses that are EffectMaterial or
        // AdjustFilterMaterial are excluded, so effects and adjustments survive filter changes.
        int i;
        if (filterType == null || filterType == GPUFilterType.NOFILTER) {
            i = 0;
            while (i < spaceMedia.getMaterialSize()) {
                BaseMaterial material = spaceMedia.getMaterial(i);
                if (material instanceof FilterMaterial && !(material instanceof EffectMaterial)
                        && !(material instanceof AdjustFilterMaterial)) {
                    spaceMedia.delMaterial(material);
                    // The index is stepped back after a deletion for the same reason as in
                    // setSpaceEffect: the following child shifts into the removed slot.
                    i--;
                }
                i++;
            }
            return;
        }
        // The first plain filter is updated in place and the method returns; a new infinite filter
        // is appended only when none exists.
        for (int mIndex = 0; mIndex < spaceMedia.getMaterialSize(); mIndex++) {
            BaseMaterial material = spaceMedia.getMaterial(mIndex);
            if (material instanceof FilterMaterial && !(material instanceof EffectMaterial)
                    && !(material instanceof AdjustFilterMaterial)) {
                FilterMaterial fm = (FilterMaterial) material;
                fm.setFilterType(filterType);
                return;
            }
        }
        FilterMaterial filterMaterial = new FilterMaterial(filterType);
        filterMaterial.setInfinite(true);
        spaceMedia.addMaterial(filterMaterial);
    }

    /**
     * 填充布局材料和构造基本布局
     */
    public abstract void buildLayout(LayoutMaterial layoutMaterial, int imageNumber, int templateId);

    public abstract void destroy();

    public abstract void destroy(boolean releaseAll);
}

/*
 * Memento for a filter-effect layer that adds two fields to FilterMaterialMeo. One marks whether
 * the layer has been adjusted and the other holds the preview time at that adjustment.
 * instanceMaterialObject creates an EffectMaterial.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.FilterMaterialMeo;

import mobi.alriro.collagequick.materials.EffectMaterial;

/**
 * 滤镜效果图层元数据
 * Filter effect layer metadata
 */
public class EffectMaterialMeo extends FilterMaterialMeo {
    private static final long serialVersionUID = 1L;
    private boolean isAdjust; // 是否被调节
    /**
     * Starts at -1, so -1 is what callers read before setAdjustPlayTime stores a time; setAdjust
     * does not change it.
     */
    private long adjustPlayTime = -1; //调节时的预览时间

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new EffectMaterial();
    }

    public boolean isAdjust() {
        return isAdjust;
    }

    public void setAdjust(boolean adjust) {
        isAdjust = adjust;
    }

    public long getAdjustPlayTime() {
        return adjustPlayTime;
    }

    public void setAdjustPlayTime(long adjustPlayTime) {
        this.adjustPlayTime = adjustPlayTime;
    }
}

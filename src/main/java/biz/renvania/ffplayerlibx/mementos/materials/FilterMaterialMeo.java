/*
 * Keeps a filter material's GPU filter type and its mix amount, and creates a new filter material
 * with no arguments when the tree is rebuilt.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Memento of a filter material: filter type and mix.
 */
public class FilterMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set and never checked here, so a memento saved without a type gives back a null
     * filter type.
     */
    private GPUFilterType filterType;
    private float filterMix;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new FilterMaterial();
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public float getFilterMix() {
        return filterMix;
    }

    public void setFilterMix(float filterMix) {
        this.filterMix = filterMix;
    }
}

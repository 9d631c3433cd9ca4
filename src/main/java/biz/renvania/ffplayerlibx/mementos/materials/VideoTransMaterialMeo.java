/*
 * Holds a video transition's saved filter type and duration limits, and rebuilds a transition
 * material from them. instanceMaterialObject passes just filterType to the new VideoTransMaterial,
 * so minDuration and maxDuration reach the restored object only through their getters.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Memento of a video transition: filter type and the duration limits.
 */
public class VideoTransMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    private GPUFilterType filterType;
    /**
     * The two limits are stored separately and start at 0; nothing here keeps minDuration at or
     * below maxDuration.
     */
    private long minDuration;
    private long maxDuration;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new VideoTransMaterial(filterType);
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }
}

/*
 * Mutable data holder for one adjustment entry: an int name, a string type, an int progress, two
 * int resource ids (normal and selected) and the GPU filter type the entry maps to.
 */
package mobi.alriro.collagequick.resource;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class AdjustBean {

    private int name;
    private String type;
    private int progress;
    private int resourceId;
    private int selectResourceId;
    private GPUFilterType gpuFilterType;

    /**
     * Fills every field at once; callers can still change each one later through its setter.
     */
    public AdjustBean(int name, String type, int progress, int resourceId, int selectResourceId, GPUFilterType gpuFilterType) {
        this.name = name;
        this.type = type;
        this.progress = progress;
        this.resourceId = resourceId;
        this.selectResourceId = selectResourceId;
        this.gpuFilterType = gpuFilterType;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    /**
     * Leaves the int fields at zero and both type and gpuFilterType null until setters are called.
     */
    public AdjustBean() {
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getSelectResourceId() {
        return selectResourceId;
    }

    public void setSelectResourceId(int selectResourceId) {
        this.selectResourceId = selectResourceId;
    }
}

/*
 * Memento for a collage space material. It adds a clip shape name, a filter and an effect with
 * separate strengths, and a saved BaseSpaceStyleMeo for the original picture fill.
 * instanceMaterialObject creates a MySpaceMaterial. All added members are plain fields with
 * getters and setters and no checks.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceMaterialMeo;

import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MySpaceMaterialMeo extends SpaceMaterialMeo {
    private static final long serialVersionUID = 1L;

    /**
     * 遮罩
     */
    private String clipShapeName;
    /**
     * 滤镜类型
     */
    private GPUFilterType filterType;

    /**
     * Stored separately from filterType, so a space can hold one filter and one effect at once;
     * both are null until set.
     */
    private GPUFilterType effectType;

    /**
     * Both strengths start at 1000 rather than 0, so a space whose strengths were never set
     * carries 1000 for each. The project-level strengths in MyProjectMeo have no such default and
     * start at 0.
     */
    private int filterProgress = 1000;
    private int effectProgress = 1000;

    /**
     * 原图片填充的备忘录
     */
    private BaseSpaceStyleMeo oriSpaceStyle;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new MySpaceMaterial();
    }

    public String getClipShapeName() {
        return clipShapeName;
    }

    public void setClipShapeName(String clipShapeName) {
        this.clipShapeName = clipShapeName;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public GPUFilterType getEffectType() {
        return effectType;
    }

    public void setEffectType(GPUFilterType effectType) {
        this.effectType = effectType;
    }

    public int getFilterProgress() {
        return filterProgress;
    }

    public void setFilterProgress(int filterProgress) {
        this.filterProgress = filterProgress;
    }

    public int getEffectProgress() {
        return effectProgress;
    }

    public void setEffectProgress(int effectProgress) {
        this.effectProgress = effectProgress;
    }

    /**
     * Null until setOriSpaceStyle is called; returned and stored by reference, not copied.
     */
    public BaseSpaceStyleMeo getOriSpaceStyle() {
        return oriSpaceStyle;
    }

    public void setOriSpaceStyle(BaseSpaceStyleMeo oriSpaceStyle) {
        this.oriSpaceStyle = oriSpaceStyle;
    }
}

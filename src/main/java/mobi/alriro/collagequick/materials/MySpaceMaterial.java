/*
 * Space material that records the editing choices for one collage cell. These are a filter and an
 * effect, each with a progress value, plus the original space style and a clip shape name. It
 * applies no logic to them; they only travel to and from MySpaceMaterialMeo. The style is saved as
 * its own memento and rebuilt on restore.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.mementos.MySpaceMaterialMeo;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class MySpaceMaterial extends SpaceMaterial {

    //编辑-边框-滤镜
    private GPUFilterType filterType;
    /**
     * Defaults to 1000; no range is enforced here.
     */
    private int filterProgress = 1000;

    //编辑-边框-特效
    private GPUFilterType effectType;
    /**
     * Uses the same default of 1000 as the filter progress.
     */
    private int effectProgress = 1000;

    /**
     * May stay null; it is saved only when set.
     */
    private SpaceStyle oriSpaceStyle;

    //使用的形状
    private String clipShapeName;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public int getFilterProgress() {
        return filterProgress;
    }

    public void setFilterProgress(int filterProgress) {
        this.filterProgress = filterProgress;
    }

    public GPUFilterType getEffectType() {
        return effectType;
    }

    public void setEffectType(GPUFilterType effectType) {
        this.effectType = effectType;
    }

    public int getEffectProgress() {
        return effectProgress;
    }

    public void setEffectProgress(int effectProgress) {
        this.effectProgress = effectProgress;
    }

    public SpaceStyle getOriSpaceStyle() {
        return oriSpaceStyle;
    }

    public void setOriSpaceStyle(SpaceStyle oriSpaceStyle) {
        this.oriSpaceStyle = oriSpaceStyle;
    }

    public String getClipShapeName() {
        return clipShapeName;
    }

    public void setClipShapeName(String clipShapeName) {
        this.clipShapeName = clipShapeName;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new MySpaceMaterialMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if (!(memento instanceof MySpaceMaterialMeo)) {
            return;
        }
        ((MySpaceMaterialMeo)memento).setEffectType(effectType);
        (((MySpaceMaterialMeo)memento)).setEffectProgress(effectProgress);
        (((MySpaceMaterialMeo)memento)).setFilterType(filterType);
        (((MySpaceMaterialMeo)memento)).setFilterProgress(filterProgress);
        // The style is stored as a memento of its own, not as the object itself.
        if (oriSpaceStyle != null) {
            (((MySpaceMaterialMeo)memento)).setOriSpaceStyle(oriSpaceStyle.createMemento());
        }

        ((MySpaceMaterialMeo)memento).setClipShapeName(clipShapeName);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof MySpaceMaterialMeo)) {
            return;
        }
        this.effectType = ((MySpaceMaterialMeo)memento).getEffectType();
        this.effectProgress = (((MySpaceMaterialMeo)memento)).getEffectProgress();
        this.filterType = (((MySpaceMaterialMeo)memento)).getFilterType();
        this.filterProgress = (((MySpaceMaterialMeo)memento)).getFilterProgress();
        // The style is rebuilt in two steps: the memento creates a style instance of its matching
        // type, then that instance restores its state from the same memento. When no style was
        // saved, the current oriSpaceStyle is kept rather than cleared.
        if ((((MySpaceMaterialMeo)memento)).getOriSpaceStyle() != null) {
            oriSpaceStyle = (((MySpaceMaterialMeo)memento)).getOriSpaceStyle().instanceSpaceStyle();
            oriSpaceStyle.restoreFromMemento((((MySpaceMaterialMeo)memento)).getOriSpaceStyle());
        }
        // Restored even when null, which clears the current shape name.
        this.clipShapeName = ((MySpaceMaterialMeo)memento).getClipShapeName();
    }
}

/*
 * Shared base for collage template loaders: subclasses count templates, build one into a layout,
 * apply it to a project and undo it, while this class holds the collage settings and input media
 * they read. The two helpers add, retype or strip filter and effect materials inside one space, so
 * a loader can reapply per-space choices after rebuilding a layout. Input materials must be set
 * before buildLayout runs, since subclasses read them to fill spaces.
 */
package mobi.alriro.collagequick.activity;

import android.os.Handler;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;

import java.util.ArrayList;

import mobi.alriro.collagequick.materials.EffectMaterial;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

public abstract class LayoutTemplateLoader {
    /**
     * Collage settings object supplied by the caller; the scrap loader writes background choices
     * into it and reads its scale type, so it must be set before that loader applies or clears a
     * template.
     */
    protected CollageActivityX.CollageUse collageUse;

    /**
     * Media to place into layout spaces; the magazine loader picks entries by each space's image
     * order, and the scrap loader hands the list to its builder.
     */
    protected ArrayList<BaseMaterial> inputMaterials;

    public void setCollageUse(CollageActivityX.CollageUse collageUse) {
        this.collageUse = collageUse;
    }

    abstract int getTemplateCount(MyProjectX project);

    abstract void iniTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, int pos, Handler handler, Runnable runnable);

    abstract void clearTemplate(MyProjectX project, MyLayoutMaterial layoutMaterial, Handler handler);

    abstract void buildLayout(biz.renvania.ffplayerlibx.collage.LayoutMaterial layout, int freeNumber, int oldPosition);

    abstract void destroy();

    public void setInputMaterials(ArrayList<BaseMaterial> inputMaterials) {
        this.inputMaterials = inputMaterials;
    }

    /**
     * Returns the adjust flag of the effect left in the space, or false when effects are cleared.
     * NOFILTER or null removes every EffectMaterial; any other type retypes only the first
     * EffectMaterial found, or adds a new infinite one when none exists.
     */
    public boolean setSpaceEffect(BaseMaterial PictureSpaceMaterial, GPUFilterType effectType) {
        boolean res = false;
        if (effectType == GPUFilterType.NOFILTER || effectType == null) {
            int i = 0;
            while (i < PictureSpaceMaterial.getMaterialSize()) {
                BaseMaterial m = PictureSpaceMaterial.getMaterial(i);
                if (m instanceof EffectMaterial) {
                    PictureSpaceMaterial.delMaterial(m);
                    // Step back so index i is read again after a removal; otherwise the material
                    // that follows the deleted one could be skipped.
                    i--;
                }
                i++;
            }
        } else {
            boolean hasEff = false;
            int i = 0;
            while (i < PictureSpaceMaterial.getMaterialSize()) {
                BaseMaterial m = PictureSpaceMaterial.getMaterial(i);
                if (m instanceof EffectMaterial) {
                    EffectMaterial effCubeMaterial = (EffectMaterial) m;
                    effCubeMaterial.setFilterType(effectType);
                    res = effCubeMaterial.isAdjust();
                    hasEff = true;
                    break;
                }
                i++;
            }
            if (!hasEff) {
                EffectMaterial effCubeMaterial = new EffectMaterial(effectType);
                effCubeMaterial.setInfinite(true);
                PictureSpaceMaterial.addMaterial(effCubeMaterial);
                return effCubeMaterial.isAdjust();
            }
        }
        return res;
    }

    /**
     * Same remove, retype or add logic as setSpaceEffect, but only for FilterMaterial entries that
     * are not EffectMaterial, so a space's filter and effect are set independently; nothing is
     * returned.
     */
    public void setSpaceFilter(BaseMaterial spaceMaterial, GPUFilterType filterType) {
        if (filterType == GPUFilterType.NOFILTER || filterType == null) {
            int i = 0;
            while (i < spaceMaterial.getMaterialSize()) {
                BaseMaterial m = spaceMaterial.getMaterial(i);
                if (m instanceof FilterMaterial && !(m instanceof EffectMaterial)) {
                    spaceMaterial.delMaterial(m);
                    i--;
                }
                i++;
            }
        } else {
            boolean hasFilter = false;
            int i = 0;
            while (i < spaceMaterial.getMaterialSize()) {
                BaseMaterial m = spaceMaterial.getMaterial(i);
                if (m instanceof FilterMaterial && !(m instanceof EffectMaterial)) {
                    ((FilterMaterial) m).setFilterType(filterType);
                    hasFilter = true;
                    break;
                }
                i++;
            }
            if (!hasFilter) {
                FilterMaterial filterCubeMaterial = new FilterMaterial(filterType);
                filterCubeMaterial.setInfinite(true);
                spaceMaterial.addMaterial(filterCubeMaterial);
            }
        }
    }
}

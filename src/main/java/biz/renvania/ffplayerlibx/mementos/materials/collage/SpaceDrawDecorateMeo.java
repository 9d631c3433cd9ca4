/*
 * Abstract base for collage decoration mementos that holds a material id and a draw-to-background
 * flag. Each subclass, such as BitmapSpaceDecorateMeo or ColorSpaceDecorateMeo, picks the concrete
 * SpaceDrawDecorate through instanceSpaceDrawDecorate.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 排版绘画器装饰Meo
 */
public abstract class SpaceDrawDecorateMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to true and is protected, so subclasses can read it directly.
     */
    protected boolean isDrawToBg = true;

    // Id of the decorate, kept so undo finds the same decorate again.
    private String materialId;

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public boolean isDrawToBg() {
        return isDrawToBg;
    }

    public void setDrawToBg(boolean drawToBg) {
        isDrawToBg = drawToBg;
    }

    /**
     * 实例化空间绘画装饰
     *
     * @return 空间绘画装饰
     */
    public abstract SpaceDrawDecorate instanceSpaceDrawDecorate();

}

package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state common to every space style of a collage cell: id, blur, location (RectF short
 * string), free placement and corner rounding. Subclasses build their own style on restore.
 */
public abstract class BaseSpaceStyleMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String materialId;
    private float blurRadius;
    private String layoutLocation;
    private boolean freedomLocation;
    private float roundScale;

    // A new, empty style of this memento's kind, to restore into.
    public abstract SpaceStyle instanceSpaceStyle();

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public String getLayoutLocation() {
        return layoutLocation;
    }

    public void setLayoutLocation(String layoutLocation) {
        this.layoutLocation = layoutLocation;
    }

    public boolean isFreedomLocation() {
        return freedomLocation;
    }

    public void setFreedomLocation(boolean freedomLocation) {
        this.freedomLocation = freedomLocation;
    }

    public float getRoundScale() {
        return roundScale;
    }

    public void setRoundScale(float roundScale) {
        this.roundScale = roundScale;
    }
}

/*
 * Stores one collage layout line as a name, two point arrays and a shared flag, with get/set pairs
 * and no other logic.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved layout line of a collage: its name, end points (x, y) and whether neighbouring spaces share it.
 */
public class LayoutLineMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Each array is held by reference and is null until set; its length is not checked here.
     */
    private float[] pointStart;
    private float[] pointEnd;
    /**
     * Defaults to false when never set, so a line counts as not shared unless a writer says
     * otherwise.
     */
    private boolean isPublic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float[] getPointStart() {
        return pointStart;
    }

    public void setPointStart(float[] pointStart) {
        this.pointStart = pointStart;
    }

    public float[] getPointEnd() {
        return pointEnd;
    }

    public void setPointEnd(float[] pointEnd) {
        this.pointEnd = pointEnd;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}

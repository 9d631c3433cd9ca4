package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;

import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a shape style: its id and the mementos of its media rects, in list order. Each
 * style kind makes its own subclass and builds a fresh style of its kind from it.
 */
public abstract class BaseShapeStyleMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String materialId;
    private List<MediaRectMeo> mediaRectMeoList;

    // A new, empty style of the kind saved here; restoreFromMemento then fills it.
    public abstract BaseShapeStyle instanceShapeStyle();

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public List<MediaRectMeo> getMediaRectMeoList() {
        return mediaRectMeoList;
    }

    public void setMediaRectMeoList(List<MediaRectMeo> mediaRectMeoList) {
        this.mediaRectMeoList = mediaRectMeoList;
    }
}

package biz.renvania.ffplayerlibx.mementos;

import biz.renvania.ffplayerlibx.mementos.materials.RootMaterialMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Snapshot of a whole project: the root material's memento (the materials tree) plus what the
 * project subclass adds. Undo keeps these in memory and drafts serialize them.
 */
public abstract class ProjectXMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private RootMaterialMeo rootMaterialMeo;
    private float aspectRatio;

    public RootMaterialMeo getRootMaterialMeo() {
        return rootMaterialMeo;
    }

    public void setRootMaterialMeo(RootMaterialMeo rootMaterialMeo) {
        this.rootMaterialMeo = rootMaterialMeo;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    // Path of a media file to show as the draft's preview, or null.
    public abstract String firstVideoPath();
}

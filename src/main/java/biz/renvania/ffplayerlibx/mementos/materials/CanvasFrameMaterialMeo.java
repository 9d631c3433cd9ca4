/*
 * Keeps what a canvas frame material adds to the shared material state: the frame's file path, a
 * play time held as a long, and the view width and height. It creates an empty canvas frame
 * material when the tree is rebuilt.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of a canvas frame material: frame path, play time and view size.
 */
public class CanvasFrameMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    private String framePath;
    private long playTime;
    private int viewWidth;
    private int viewHeight;

    /**
     * The new material is made without the frame path, play time or view size; those values stay
     * in this memento at this point.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new CanvasFrameMaterial();
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }
}

/*
 * Memento for a cut-out picture layer. It holds the cut-out image path and the source image path
 * side by side, plus two flags: whether the cut-out is in use, and whether touch selection of the
 * canvas is cancelled. instanceMaterialObject creates a CutImage for it. Because both paths are
 * kept, the flag can be switched without losing either picture.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.TextureMaterialMeo;

import mobi.alriro.collagequick.materials.CutImage;

/**
 * 抠图数据
 */

public class CutImageMeo extends TextureMaterialMeo {
    private static final long serialVersionUID = 1L;
    /**
     * 抠出来的图
     */
    protected MediaPath cutPath;
    /**
     * 源图
     */
    protected MediaPath oriPath;
    /**
     * 是否使用抠图数据
     */
    private boolean isUseCutImage;
    /**
     * 取消触摸选择画布
     */
    private boolean isCancelTouchSelect;

    public MediaPath getCutPath() {
        return cutPath;
    }

    public void setCutPath(MediaPath cutPath) {
        this.cutPath = cutPath;
    }

    public MediaPath getOriPath() {
        return oriPath;
    }

    public void setOriPath(MediaPath oriPath) {
        this.oriPath = oriPath;
    }

    public boolean isUseCutImage() {
        return isUseCutImage;
    }

    /**
     * Only records the flag and checks neither path, so cutPath can still be null while this is
     * true.
     */
    public void setUseCutImage(boolean useCutImage) {
        isUseCutImage = useCutImage;
    }

    /**
     * Creates a new CutImage each call, whatever the paths and flags hold.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new CutImage();
    }

    public boolean isCancelTouchSelect() {
        return isCancelTouchSelect;
    }

    public void setCancelTouchSelect(boolean cancelTouchSelect) {
        isCancelTouchSelect = cancelTouchSelect;
    }
}

/*
 * Texture material that can switch its media between an original image path and a cut image path
 * while keeping its current start and end times. useCutImage and useOriImage build a new media
 * part through MediaItemFactory, copy the old timing onto it and swap it in. Each then asks the
 * parent's space decorate to push a frame, so the border style follows the choice. Both paths, the
 * cut flag and the touch-select flag are copied into a CutImageMeo and read back from it, so undo
 * and clone keep the chosen image.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.mementos.CutImageMeo;
import factory.MediaItemFactory;

/**
 * 切画布的素材实体
 */

public class CutImage extends TextureMaterial implements MaterialTouchStatus {

    private MediaPath oriPath;
    private MediaPath cutPath;

    /**
     * Set to true after a successful switch to the cut path and to false after a switch back to
     * the original. MyColorBorderDraw reads it to pick fill or stroke.
     */
    private boolean isUseCutImage;


    /**
     * Stored inverted, so the default false means touch selection is enabled.
     */
    private boolean isCancelTouchSelect;

    /**
     * Walks from the parent to its main material. A frame is pushed only when that material is a
     * SpaceMaterial with a decorate; otherwise nothing happens.
     */
    private void updateSpaceBgDraw() {
        BaseMaterial baseMaterial = getParent();
        if (baseMaterial == null) {
            return;
        }
        BaseMaterial spaceMaterial = baseMaterial.getMainMaterial();
        if (spaceMaterial instanceof SpaceMaterial) {
            if ((((SpaceMaterial)spaceMaterial).getDecorate()) != null) {
                ((SpaceMaterial)spaceMaterial).getDecorate().pushFrame();
            }
        }
    }

    public void setOriPath(MediaPath oriPath) {
        this.oriPath = oriPath;
    }

    public void setCutPath(MediaPath cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isExistCutPath() {
        return cutPath != null;
    }

    public boolean isUseCutImage() {
        return isUseCutImage;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new CutImageMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if (!(memento instanceof CutImageMeo)) {
            return;
        }
        // The paths and the cut flag are written only when an original path was set. The touch
        // flag below is written in every case.
        if (oriPath != null) {
            ((CutImageMeo)memento).setOriPath(oriPath.clone());
            ((CutImageMeo)memento).setCutPath(cutPath.clone());
            ((CutImageMeo)memento).setUseCutImage(isUseCutImage);
        }

        ((CutImageMeo) memento).setCancelTouchSelect(isCancelTouchSelect);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof CutImageMeo)) {
            return;
        }
        this.oriPath = ((CutImageMeo)memento).getOriPath();
        this.cutPath = ((CutImageMeo)memento).getCutPath();
        this.isUseCutImage = ((CutImageMeo)memento).isUseCutImage();
        isCancelTouchSelect = ((CutImageMeo) memento).isCancelTouchSelect();
    }

    public boolean useCutImage() {
        if (cutPath == null) {
            return false;
        }
        // A throwaway CutImage exists only so the factory can build a media part for the cut path;
        // only that media part is kept.
        MediaPart mediaPart_ = MediaItemFactory.createMaterial(cutPath, new CutImage()).getMediaPart();
        MediaPart mediaPart = getMediaPart();
        if (mediaPart != null && mediaPart_ != null) {
            //这里使用剪裁图的时间是与切图片同时使用的，因此时间需要重新设置与其相应的切图时间相应
            mediaPart_.setStartTime(mediaPart.getStartTime());
            mediaPart_.setEndTime(mediaPart.getEndTime());
            setMediaPart(mediaPart_);
            isUseCutImage = true;
            updateSpaceBgDraw();
            return true;
        }
        // On failure the redraw request is still sent, and isUseCutImage keeps its previous value.
        updateSpaceBgDraw();
        return false;
    }

    /**
     * Mirror of useCutImage for the original path. It returns false without any redraw when no
     * original path was set.
     */
    public boolean useOriImage() {
        if (oriPath == null) {
            return false;
        }
        MediaPart mediaPart_ = MediaItemFactory.createMaterial(oriPath, new CutImage()).getMediaPart();
        MediaPart mediaPart = getMediaPart();
        if (mediaPart != null && mediaPart_ != null) {
            //这里使用剪裁图的时间是与切图片同时使用的，因此时间需要重新设置与其相应的切图时间相应
            mediaPart_.setStartTime(mediaPart.getStartTime());
            mediaPart_.setEndTime(mediaPart.getEndTime());
            setMediaPart(mediaPart_);
            isUseCutImage = false;
            updateSpaceBgDraw();
            return true;
        }
        updateSpaceBgDraw();
        return false;
    }

    @Override
    public boolean isTouchSelectEnabled() {
        return !isCancelTouchSelect;
    }

    @Override
    public void setTouchSelectEnabled(boolean enabled) {
        isCancelTouchSelect = !enabled;
    }
}

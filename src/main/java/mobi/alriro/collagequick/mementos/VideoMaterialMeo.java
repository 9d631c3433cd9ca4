/*
 * Memento for a video texture material. It adds to TextureMaterialMeo the animation type, the
 * original and cut media paths, whether the cut is in use, and whether touch selection is
 * disabled. instanceMaterialObject creates a new, empty VideoTextureMaterial for this memento.
 */
package mobi.alriro.collagequick.mementos;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.TextureMaterialMeo;

import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

public class VideoMaterialMeo extends TextureMaterialMeo {
    /**
     * Fixed so that Java serialization matches saved data to this class.
     */
    private static final long serialVersionUID = 1L;

    private VideoAnimBuilderType animType;//视频动画类型
    private MediaPath oriPath;//原始路径
    private boolean isUseCutImage;//是否使用了剪切
    private MediaPath cutPath;//剪切路径
    private boolean isCancelTouchSelect;//是否不允许点击选中

    public VideoAnimBuilderType getAnimType() {
        return animType;
    }

    public MediaPath getCutPath() {
        return cutPath;
    }

    public MediaPath getOriPath() {
        return oriPath;
    }

    /**
     * Returns a fresh material each time; these fields are not copied into it here.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new VideoTextureMaterial();
    }

    public boolean isCancelTouchSelect() {
        return isCancelTouchSelect;
    }

    public boolean isUseCutImage() {
        return isUseCutImage;
    }

    public void setAnimType(VideoAnimBuilderType animType) {
        this.animType = animType;
    }

    public void setCancelTouchSelect(boolean cancelTouchSelect) {
        isCancelTouchSelect = cancelTouchSelect;
    }

    /**
     * No check ties this to isUseCutImage, so a cut path can be stored while the flag is false.
     */
    public void setCutPath(MediaPath cutPath) {
        this.cutPath = cutPath;
    }

    public void setOriPath(MediaPath oriPath) {
        this.oriPath = oriPath;
    }

    public void setUseCutImage(boolean useCutImage) {
        isUseCutImage = useCutImage;
    }
}

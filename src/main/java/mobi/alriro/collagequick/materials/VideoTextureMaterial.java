/*
 * Wraps a decoded media path as a drawable texture material; for video it attaches an audio child
 * part only when the source has audio. The material's start and end times are copied from its
 * media part, and later start or end changes move the media part's time range to match. An
 * optional crop animation, chosen by animType, is kept in animBuilder and advanced on each
 * play-time update with time measured from the material's start. Only animType and the touch flag
 * are saved in mementos; animBuilder is always rebuilt from them by updateCropAnim.
 */
package mobi.alriro.collagequick.materials;

import android.opengl.Matrix;

import audio.AudioSource;
import factory.MediaItemFactory;
import media.TextureMediaPart;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.materials.videoanims.AnimBuilder;
import mobi.alriro.collagequick.materials.videoanims.CropAnimation;
import mobi.alriro.collagequick.mementos.VideoMaterialMeo;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

public class VideoTextureMaterial extends TextureMaterial implements MaterialTouchStatus {

    /**
     * Selects the crop animation; null or NONE means no animation, and every change must go
     * through updateCropAnim so animBuilder stays in step.
     */
    private VideoAnimBuilderType animType = VideoAnimBuilderType.NONE;
    /**
     * Derived from animType and the current duration; null whenever there is no animation, so
     * onUpdatePlayTime skips it.
     */
    private AnimBuilder animBuilder;

    /**
     * Stored inverted: true means touch selection is disabled, so the default false leaves
     * selection enabled.
     */
    private boolean isCancelTouchSelect = false;

    /**
     * Builds a material whose time span, shape size and rotation all come from the new media part,
     * so the part must be fully set up before these setters run.
     */
    public static VideoTextureMaterial createMaterial(MediaPath mediaPath) {

        VideoTextureMaterial textureMaterial = new VideoTextureMaterial();

        TextureMediaPart mediaPart = new TextureMediaPart(mediaPath);
        if (mediaPath.getMediaType() == MediaPath.MediaType.VIDEO) {
            // The source spans 0 to the part's media end, but it is attached as a child only if
            // the path has audio.
            AudioSource audioSource = new AudioSource(mediaPath, 0, mediaPart.getMediaEnd());
            if (MediaItemFactory.hasAudio(mediaPath)) {
                mediaPart.addChildPart(audioSource);
            }
        }
        textureMaterial.setMediaPart(mediaPart);
        textureMaterial.setStartTime(mediaPart.getStartTime());
        textureMaterial.setEndTime(mediaPart.getEndTime());
        textureMaterial.setShape(new GravityRectShape(mediaPart.getTextureWidth(), mediaPart.getTextureHeight()));
        textureMaterial.getTransform().setRotate( // 视频素材的交换与原素材保持一致
                mediaPart.getDecodedMedia().getRotation());
        return textureMaterial;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new VideoTextureMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new VideoMaterialMeo();
    }

    @Override
    protected void onClone(BaseMaterial material) {
        // Base fields are copied first, then animType is set through the setter so the clone
        // builds its own crop animation from its own duration and crop.
        super.onClone(material);
        if (material instanceof VideoTextureMaterial) {
            VideoTextureMaterial videoTextureMaterial = (VideoTextureMaterial) material;
            videoTextureMaterial.setAnimType(animType);
        }
    }


    /**
     * Runs only with a positive duration and a parent. The range keeps getMediaEnd() as its end
     * and starts getDuration() earlier: getMediaEnd() 10000 with duration 4000 gives 6000..10000.
     * The crop animation is rebuilt because it holds the old duration.
     */
    @Override
    protected void onSetStartTime(long startTime) {
        super.onSetStartTime(startTime);
        if (getDuration() > 0 && getParent() != null) {
            MediaPart mediaPart = getMediaPart();
            if (mediaPart != null) {
                mediaPart.setTimeRange(mediaPart.getMediaEnd() - getDuration(), mediaPart.getMediaEnd());
            }
            //重新做一下切边
            updateCropAnim();
        }
    }

    /**
     * Mirror of onSetStartTime: the range keeps getMediaStart() as its start and ends
     * getDuration() later.
     */
    @Override
    protected void onSetEndTime(long endTime) {
        super.onSetEndTime(endTime);
        if (getDuration() > 0 && getParent() != null) {
            MediaPart mediaPart = getMediaPart();
            if (mediaPart != null) {
                mediaPart.setTimeRange(mediaPart.getMediaStart(), mediaPart.getMediaStart() + getDuration());
            }
            //重新做一下切边
            updateCropAnim();
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        super.onUpdatePlayTime(playTime);
        if (animBuilder != null) {
            // Time relative to the material's start: a timestamp of 5000 with start 2000 gives
            // 3000; before the start the value is negative.
            long ptm = playTime.getTimestamp() - getStartTime();
            animBuilder.setCurrentPlayTime(ptm);
        }
    }

    @Override
    protected void onIniMaterial() {
        super.onIniMaterial();
    }

    @Override
    protected void onSetMediaPart(MediaPart mediaPart) {
        super.onSetMediaPart(mediaPart);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo mementoObj) {
        // Only animType and the touch flag are written; animBuilder is not saved because it can be
        // rebuilt from animType.
        super.onCreateMemento(mementoObj);
        if (mementoObj instanceof VideoMaterialMeo) {
            VideoMaterialMeo videoMaterialMeo = (VideoMaterialMeo) mementoObj;
            videoMaterialMeo.setAnimType(animType);
            videoMaterialMeo.setCancelTouchSelect(isCancelTouchSelect);
        }
    }


    @Override
    protected void onRestoreFromMemento(MaterialPartMeo mementoObj) {
        super.onRestoreFromMemento(mementoObj);
        if (mementoObj instanceof VideoMaterialMeo) {
            VideoMaterialMeo videoMaterialMeo = (VideoMaterialMeo) mementoObj;
            animType = videoMaterialMeo.getAnimType();
            isCancelTouchSelect = videoMaterialMeo.isCancelTouchSelect();
            // Runs after the super restore so the rebuilt animation uses the restored duration and
            // texture crop.
            updateCropAnim();
        }
    }

    public VideoAnimBuilderType getAnimType() {
        return animType;
    }

    /**
     * Null or NONE clears the animation and resets the crop matrix; any other type builds a fresh
     * animation.
     */
    public void setAnimType(VideoAnimBuilderType animType) {
        this.animType = animType;
        updateCropAnim();
    }

    /**
     * Each call makes a new builder and crop animation from the current duration, texture crop
     * and, when a texture media part exists, its source rotation. The else branch resets the crop
     * matrix to identity so a crop left by an earlier animation does not stay on screen.
     */
    private void updateCropAnim() {
        if (animType != null && animType != VideoAnimBuilderType.NONE) {
            animBuilder = AnimBuilder.CreateAnimBuilderByType(animType);
            CropAnimation cropAnimation = new CropAnimation();
            cropAnimation.setDuration(getDuration());
            cropAnimation.setTextureCrop(getTextureCrop());
            TextureMediaPart mediaPart = getTextureMediaPart();
            if (mediaPart != null) {
                cropAnimation.setSourceRotate(mediaPart.getDecodedMedia().getRotation());
            }
            animBuilder.builder(cropAnimation);
        } else {
            animBuilder = null;
            //重置crop
            Matrix.setIdentityM(getTextureCrop().getTextureCropMatrix(), 0);
        }
    }

    /**
     * Inverts the stored flag, so the memento and this getter agree on its meaning.
     */
    @Override
    public boolean isTouchSelectEnabled() {
        return !isCancelTouchSelect;
    }

    @Override
    public void setTouchSelectEnabled(boolean touchSelectEnabled) {
        isCancelTouchSelect = !touchSelectEnabled;
    }
}

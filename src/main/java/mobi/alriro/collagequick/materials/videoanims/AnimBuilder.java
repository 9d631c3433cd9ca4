package mobi.alriro.collagequick.materials.videoanims;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

/**
 * The slow zoom a slideshow gives a video or picture material: built over the material's crop
 * animation, then driven by the play time relative to the material's start. The zoom grows by
 * 0.05 per second of the material's length (a 4000 ms material reaches 1.2), as the older
 * ffplayerlib OutMinAnimBuilder does for video parts.
 */
public abstract class AnimBuilder {

    protected CropAnimation cropAnimation;

    // ZOOM_MIN zooms out from the full zoom to none, OUT_MIN zooms in from none; NONE has no builder.
    public static AnimBuilder CreateAnimBuilderByType(VideoAnimBuilderType type) {
        if (type == VideoAnimBuilderType.ZOOM_MIN) {
            return new AnimBuilder() {
                @Override
                protected float scaleAt(float fraction) {
                    return maxScale() - (maxScale() - 1f) * fraction;
                }
            };
        }
        if (type == VideoAnimBuilderType.OUT_MIN) {
            return new AnimBuilder() {
                @Override
                protected float scaleAt(float fraction) {
                    return 1f + (maxScale() - 1f) * fraction;
                }
            };
        }
        return null;
    }

    // Takes the crop animation to drive and shows its first frame.
    public void builder(CropAnimation cropAnimation) {
        this.cropAnimation = cropAnimation;
        setCurrentPlayTime(0);
    }

    // Play time in ms from the material's start; before the start and after the end it holds.
    public void setCurrentPlayTime(long playTime) {
        if (cropAnimation == null) {
            return;
        }
        long duration = cropAnimation.getDuration();
        float fraction = duration <= 0 ? 1f : Math.max(0f, Math.min(1f, playTime / (float) duration));
        cropAnimation.setScale(scaleAt(fraction));
    }

    protected float maxScale() {
        return (float) (0.05f * (cropAnimation.getDuration() / 1000d) + 1d);
    }

    protected abstract float scaleAt(float fraction);
}

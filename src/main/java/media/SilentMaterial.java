package media;

import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

/**
 * The root material's media part: the project's sound track holder, which makes no sound itself.
 * The video exporter skips it when it looks for sound to give the file an audio stream.
 */
public class SilentMaterial extends MediaPart {

    public SilentMaterial(MediaPath mediaPath) {
        super(mediaPath);
    }

    @Override
    protected MediaPart instanceCopy() {
        return new SilentMaterial(getMediaPath() == null ? null : getMediaPath().clone());
    }
}

package parts;

import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import media.TextureMediaPart;
import video.VideoMediaData;

/**
 * The texture part of a video (a video background or cell): a texture part whose source is always
 * opened as a video, so its size, rotation and length come from the file's metadata.
 */
public class VideoMediaPart extends TextureMediaPart {

    public VideoMediaPart(MediaPath mediaPath) {
        super(mediaPath, new VideoMediaData(mediaPath));
    }

    // What the video's metadata says (size, rotation, length).
    public VideoMediaData getVideoInfo() {
        return (VideoMediaData) getDecodedMedia();
    }

    @Override
    protected MediaPart instanceCopy() {
        return new VideoMediaPart(getMediaPath().clone());
    }
}

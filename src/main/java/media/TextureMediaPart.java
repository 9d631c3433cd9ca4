package media;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import video.VideoMediaData;

/**
 * The media part of a material drawn as a texture (picture or video). It opens its source as
 * DecodedMedia and, at each play time inside its range, moves the source to the matching media
 * time.
 */
public class TextureMediaPart extends MediaPart {

    private final DecodedMedia decodedMedia;

    public TextureMediaPart(MediaPath mediaPath) {
        this(mediaPath, open(mediaPath));
    }

    public TextureMediaPart(MediaPath mediaPath, DecodedMedia decodedMedia) {
        super(mediaPath);
        this.decodedMedia = decodedMedia;
        if (decodedMedia.getDuration() > 0) {
            setTimeRange(0, decodedMedia.getDuration());
        }
    }

    // A video for video files, otherwise a still picture.
    private static DecodedMedia open(MediaPath mediaPath) {
        if (mediaPath.getMediaType() == MediaPath.MediaType.VIDEO) {
            return new VideoMediaData(mediaPath);
        }
        return new ImageMediaData(mediaPath);
    }

    @Override
    public DecodedMedia getMediaData() {
        return decodedMedia;
    }

    public DecodedMedia getDecodedMedia() {
        return decodedMedia;
    }

    public Object getMediaObject() {
        return decodedMedia;
    }

    public int getTextureWidth() {
        return decodedMedia.getWidth();
    }

    public int getTextureHeight() {
        return decodedMedia.getHeight();
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        PlayTime mediaTime = playTime.clone();
        mediaTime.setTimestamp(toMediaTime(playTime.getTimestamp()));
        decodedMedia.updatePlayTime(mediaTime);
    }

    @Override
    protected void onRelease() {
        decodedMedia.release();
    }

    @Override
    protected MediaPart instanceCopy() {
        return new TextureMediaPart(getMediaPath().clone());
    }
}

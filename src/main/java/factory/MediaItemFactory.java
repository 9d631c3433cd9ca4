package factory;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.Locale;

import app.material.BgMaterial;
import app.material.PipMaterial;
import audio.AudioSource;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import media.ImageMediaData;
import media.TextureMediaPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import parts.VideoMediaPart;
import video.VideoMediaData;

/**
 * Builds the engine's materials from media paths: picture and video materials (with the video's
 * sound as a child part), stickers and frames held in a PipMaterial, colour, picture, asset and
 * blurred backgrounds held in a BgMaterial, and music materials.
 */
public class MediaItemFactory {

    /**
     * A media path for a file path or a file:// uri (kept as the plain file path). The type comes
     * from the extension (mp4 video, webp, gif); any other file is a picture when its header
     * reads as one, else a video.
     */
    public static MediaPath createMediaPath(String path) {
        if (path != null && path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        MediaPath.MediaType type = MediaPath.MediaType.VIDEO;
        if (lower.endsWith(".mp4")) {
            type = MediaPath.MediaType.VIDEO;
        } else if (lower.endsWith(".webp")) {
            type = MediaPath.MediaType.WEBP;
        } else if (lower.endsWith(".gif")) {
            type = MediaPath.MediaType.GIF;
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            if (opt.outWidth > 0 && opt.outHeight > 0) {
                type = MediaPath.MediaType.IMAGE;
            }
        }
        return new MediaPath(path, type);
    }

    /** The opened source of a file: a video for video files, else a picture. */
    public static MediaData createMediaData(String path) {
        MediaPath mediaPath = createMediaPath(path);
        if (mediaPath.getMediaType() == MediaPath.MediaType.VIDEO) {
            return new VideoMediaData(mediaPath);
        }
        return new ImageMediaData(mediaPath);
    }

    /** The texture part of a video file. */
    public static VideoMediaPart createVideoPart(String path) {
        return new VideoMediaPart(createMediaPath(path));
    }

    /**
     * Puts a texture part over the path into the given material: the material lasts as long as the
     * source (0 for a picture, callers give pictures their length), takes the source's size as its
     * shape and its rotation, and a video's sound goes with it as an audio child part.
     */
    public static <T extends TextureMaterial> T initTextureMaterial(MediaPath path, T material) {
        TextureMediaPart part = path.getMediaType() == MediaPath.MediaType.VIDEO
                ? new VideoMediaPart(path) : new TextureMediaPart(path);
        return initTextureMaterial(part, material);
    }

    private static <T extends TextureMaterial> T initTextureMaterial(TextureMediaPart part, T material) {
        DecodedMedia media = part.getDecodedMedia();
        long duration = media.getDuration();
        part.setStartTime(0);
        part.setEndTime(duration);
        if (part.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO && hasAudio(part.getMediaPath())) {
            part.addChildPart(new AudioSource(part.getMediaPath(), 0, duration));
        }
        material.setMediaPart(part);
        material.setStartTime(0);
        material.setEndTime(duration);
        material.setShape(new GravityRectShape(media.getWidth(), media.getHeight()));
        material.getTransform().setRotate(media.getRotation());
        return material;
    }

    // Whether the video file has a sound track.
    public static boolean hasAudio(MediaPath path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.getPath());
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /** Same as initTextureMaterial: the given material (a cut image, a plain texture) over the path. */
    public static <T extends TextureMaterial> T createMaterial(MediaPath path, T material) {
        return initTextureMaterial(path, material);
    }

    /** A picture material over the path (a cut image keeps its own class). */
    public static <T extends TextureMaterial> T createImageMaterial(MediaPath path, T material) {
        return initTextureMaterial(path, material);
    }

    public static BaseMaterial createImageMaterial(MediaPath path) {
        return initTextureMaterial(path, new TextureMaterial());
    }

    /** A material over the path that shows for the given length (the watermark). */
    public static BaseMaterial createMaterial(MediaPath path, long duration) {
        TextureMaterial material = initTextureMaterial(path, new TextureMaterial());
        material.setEndTime(duration);
        return material;
    }

    public static BaseMaterial createMediaMaterial(MediaPath path, long duration) {
        return createMaterial(path, duration);
    }

    /** A video material (with its sound) over the path. */
    public static TextureMaterial createVideoMaterial(MediaPath path) {
        return initTextureMaterial(new VideoMediaPart(path), new TextureMaterial());
    }

    public static TextureMaterial createVideoMaterial(VideoMediaPart part) {
        return initTextureMaterial(part, new TextureMaterial());
    }

    /**
     * A material held as a picture-in-picture, turned back by its own rotation and shown at 60%.
     */
    public static PipMaterial createPipMaterial(TextureMaterial material) {
        PipMaterial pip = new PipMaterial(material);
        pip.getTransform().setRotate(-material.getTransform().getRotate());
        pip.getTransform().postScale(0.6f, 0.6f);
        return pip;
    }

    /** A sticker: the path's picture (or animation) held as a pip lasting playTime; null when the path can't be used. */
    public static PipMaterial createPipFromPath(MediaPath path, long playTime) {
        if (path == null || !path.isAvailable()) {
            return null;
        }
        TextureMaterial material = initTextureMaterial(path, new TextureMaterial());
        material.setStartTime(0);
        material.setEndTime(playTime);
        return new PipMaterial(material);
    }

    public static PipMaterial createPipMaterial(MediaPath path, long playTime) {
        return createPipFromPath(path, playTime);
    }

    /** An opened source (a frame picture) held as a pip. */
    public static PipMaterial createPipMaterial(MediaData mediaData) {
        MediaPath path = mediaData.getMediaPath();
        TextureMediaPart part = mediaData instanceof DecodedMedia
                ? new TextureMediaPart(path, (DecodedMedia) mediaData) : new TextureMediaPart(path);
        return new PipMaterial(initTextureMaterial(part, new TextureMaterial()));
    }

    /** A colour background ("#RRGGBB" or "#AARRGGBB"). */
    public static BgMaterial createColorBg(String colorText) {
        return new BgMaterial(new ColorMaterial(colorText));
    }

    public static BgMaterial createColorBackground(String colorText) {
        return createColorBg(colorText);
    }

    /** A background of a picture on the sd card, lasting the whole project; null when missing. */
    public static BgMaterial createImageBg(String path) {
        return createBg(new MediaPath(path, MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE));
    }

    /** A background of a picture in the assets, lasting the whole project; null when missing. */
    public static BgMaterial createAssetBg(String path) {
        return createBg(new MediaPath(path, MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE));
    }

    private static BgMaterial createBg(MediaPath path) {
        if (path.getPath() == null || !path.isAvailable() || !path.existLocal()) {
            return null;
        }
        TextureMaterial material = initTextureMaterial(path, new TextureMaterial());
        material.setInfinite(true);
        return new BgMaterial(material);
    }

    /**
     * A blurred copy of a cell's content behind it: a replica with a gaussian blur, turned like the
     * content's source and enlarged (1.85 across, 1.8 down) so it fills the cell.
     */
    public static BgMaterial createBlurMaterial(BaseMaterial content) {
        float angle = 0;
        if (content.getMediaPart() != null && content.getMediaPart().getMediaSource() != null) {
            angle = content.getMediaPart().getMediaSource().getRotation();
        }
        ReplicaMaterial replica = new ReplicaMaterial();
        replica.setShape(content.getShape());
        replica.setInfinite(true);
        FilterMaterial blur = new FilterMaterial(GPUFilterType.GAUSSIAN_BLUR);
        blur.setInfinite(true);
        replica.addMaterial(blur);
        BgMaterial bg = new BgMaterial(replica);
        bg.getTransform().setRotate(angle);
        bg.getTransform().postScale(1.85f, 1.8f);
        return bg;
    }

    /**
     * A music material: the file's range sourceStart..sourceEnd plays from startTime to endTime
     * of the project; null when the path can't be used. The sound part keeps the music's name.
     */
    public static BaseMaterial create(String path, long startTime, long endTime, long sourceStart, long sourceEnd,
                                      String musicName, String musicAuthor) {
        MediaPath mediaPath = new MediaPath(path, MediaPath.MediaType.AUDIO);
        if (path == null || !mediaPath.isAvailable()) {
            return null;
        }
        AudioSource source = new AudioSource(mediaPath, startTime, endTime);
        source.setTimeRange(sourceStart, sourceEnd);
        source.setName(musicName);
        AudioMaterial material = new AudioMaterial();
        material.setMediaPart(source);
        material.setStartTime(startTime);
        material.setEndTime(endTime);
        return material;
    }
}

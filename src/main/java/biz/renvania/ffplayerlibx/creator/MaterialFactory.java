/*
 * Builds the playable materials used by the player: textures, stickers, backgrounds,
 * picture-in-picture, blend layers, covers and audio. Each factory wraps a MediaPath in a media
 * part, sometimes inside a decor that loops or holds the last frame, then puts that part on a
 * material with matching start and end times, a shape sized to the media and the source rotation.
 * Wrapper types such as PipMaterial, BgMaterial and BlendMaterial are then scaled through their
 * transforms. Several factories return null when the path is unavailable or has no audio, so
 * callers must check the result.
 */
package biz.renvania.ffplayerlibx.creator;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;

import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CollageMaterial;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import app.material.BgMaterial;
import app.material.BlendMaterial;
import app.material.PipMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.decors.LoopPlayDecor;
import biz.renvania.ffplayerlibx.medias.decors.StillEndDecor;
import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;
import biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * Stateless static factory; no fields are shared between calls, so any method can be called in any
 * order.
 */
public class MaterialFactory {


    /**
     * Both clips use the deprecated path-based overload with the same 0–180000 range for timeline
     * and source, so the collage's own range is set to match.
     */
    public static CollageMaterial createCollageMaterial(VideoPart videoPart, VideoPart videoPart2) {

        TextureMaterial m1 = createTextureMaterial(videoPart.getVideoSource().getVideoPath(), 0, 180000, 0, 180000);
        TextureMaterial m2 = createTextureMaterial(videoPart2.getVideoSource().getVideoPath(), 0, 180000, 0, 180000);

        CollageMaterial collageMaterial = new CollageMaterial();
        collageMaterial.addChild(m1);
        collageMaterial.addChild(m2);
        collageMaterial.setStartTime(0);
        collageMaterial.setEndTime(180000);

        m1.setFillType(FillType.FIT_CENTER);
        m2.setFillType(FillType.FIT_CENTER);
        // Only the gravity differs between the two child shapes: START|TOP for the first and
        // END|TOP for the second, which places them at opposite ends of the collage shape set
        // below.
        VertexShape vertexShape = new GravityRectShape(500, 1000, 1000, 1000, Gravity.START | Gravity.TOP);
        m1.setFillType(FillType.FIT_CENTER);
        m1.setShape(vertexShape);
        m2.setShape(new GravityRectShape(500, 1000, 1000, 1000, Gravity.END | Gravity.TOP));
        collageMaterial.setShape(new GravityRectShape(1000, 600));


        return collageMaterial;

    }

    /**
     * Chooses the media type from the file extension, and probes the file only for extensions it
     * does not know.
     */
    public static MediaPath createTextureMediaPath(String path) {
        MediaPath.MediaType type = MediaPath.MediaType.VIDEO;
        // The path is lower-cased only for matching, so "clip.MP4" matches "mp4" while MediaPath
        // still receives the original spelling.
        String pathLower = path.toLowerCase();
        String fileType = getFileType(pathLower);

        if ("mp4".equals(fileType)) {
            type = MediaPath.MediaType.VIDEO;
        } else if ("webp".equals(fileType)) {
            type = MediaPath.MediaType.WEBP;
        } else if ("gif".equals(fileType)) {
            type = MediaPath.MediaType.GIF;
        } else {
            // Any other extension counts as an image only if BitmapFactory can read positive
            // bounds; otherwise the default VIDEO stays, including when decoding throws.
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so
                // the check stays cheap even for large images.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Uri.parse(path).getPath(), opt);
                if (opt.outWidth > 0 && opt.outHeight > 0) {
                    type = MediaPath.MediaType.IMAGE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new MediaPath(path, type);
    }

    public static TextureMaterial createTextureMaterial(String path) {
        MediaPath mediaPath = createTextureMediaPath(path);
        return createTextureMaterial(mediaPath);
    }


    /**
     * Timeline range, shape size and rotation are all read from the media part, so the material
     * matches the source length and dimensions.
     */
    public static TextureMaterial createTextureMaterial(MediaPath path) {
        TextureMaterial textureMaterial = new TextureMaterial();
        TextureMediaPart textureMediaPart = new TextureMediaPart(path);
        // Only video paths get a companion audio part covering source time 0 to the video's end.
        // It is attached only when the source reports an audio track, so silent videos carry no
        // audio child.
        if (MediaPath.MediaType.VIDEO == path.getMediaType()) {
            AudioMediaPart audioMediaPart = new AudioMediaPart(path, 0, textureMediaPart.getEndSourceTime());
            if (audioMediaPart.getSource().isHasAudio()) {
                textureMediaPart.addMedia(audioMediaPart);
            }
        }

        textureMaterial.setMediaPart(textureMediaPart);
        textureMaterial.setStartTime(textureMediaPart.getStartTime());
        textureMaterial.setEndTime(textureMediaPart.getEndTime());
        textureMaterial.setShape(new GravityRectShape(textureMediaPart.getWidth(), textureMediaPart.getHeight()));
        textureMaterial.getTransform().setRotate(textureMediaPart.getSource().getRotate());

        return textureMaterial;
    }

    /**
     * Same construction as createTextureMaterial(MediaPath), except that the material plays
     * through a StillEndDecor.
     */
    public static TextureMaterial createStillEndTextureMaterial(MediaPath path) {
        TextureMaterial textureMaterial = new TextureMaterial();
        TextureMediaPart textureMediaPart = new TextureMediaPart(path);
        if (MediaPath.MediaType.VIDEO == path.getMediaType()) {
            AudioMediaPart audioMediaPart = new AudioMediaPart(path, 0, textureMediaPart.getEndSourceTime());
            if (audioMediaPart.getSource().isHasAudio()) {
                textureMediaPart.addMedia(audioMediaPart);
            }
        }

        //视频播放到结束后停留在最后一帧
        StillEndDecor stillEndDecor = new StillEndDecor(textureMediaPart);

        textureMaterial.setMediaPart(stillEndDecor);
        // Times and size still come from the inner textureMediaPart, not from the decor.
        textureMaterial.setStartTime(textureMediaPart.getStartTime());
        textureMaterial.setEndTime(textureMediaPart.getEndTime());
        textureMaterial.setShape(new GravityRectShape(textureMediaPart.getWidth(), textureMediaPart.getHeight()));
        textureMaterial.getTransform().setRotate(textureMediaPart.getSource().getRotate());

        return textureMaterial;
    }

    /**
     * 创建贴纸
     */
    public static PipMaterial createSticker(MediaPath path, long playTime) {
        //path不存在直接返回null,不需要创建
        if (!path.isAvailable()) {
            return null;
        }

        // No audio part is added here, even for video stickers.
        TextureMaterial textureMaterial = new TextureMaterial();
        TextureMediaPart textureMediaPart = new TextureMediaPart(path);

        // The loop decor repeats the media until playTime. Only end times are set, and the
        // material's start is left at whatever TextureMaterial starts with.
        LoopPlayDecor loopPlayDecor = new LoopPlayDecor(textureMediaPart);
        loopPlayDecor.setEndTime(playTime);

        textureMaterial.setMediaPart(loopPlayDecor);
        textureMaterial.setEndTime(playTime);
        textureMaterial.setShape(new GravityRectShape(textureMediaPart.getWidth(), textureMediaPart.getHeight()));
        PipMaterial pipWrapper = new PipMaterial(textureMaterial);
        // Shrinks the sticker to 15% of its media size on both axes; for example, a 400x400 image
        // is shown at 60x60.
        pipWrapper.getTransform().postScale(0.15f, 0.15f);

        return pipWrapper;
    }

    /**
     * 创建背景
     *
     * @param path 图片路径,必须是assert文件中
     */
    public static BgMaterial createBgMaterial(String path) {
        // The path is read as an asset and forced to IMAGE type, so no extension probing happens
        // here.
        MediaPath mediaPath = new MediaPath(path, MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);
        if (!mediaPath.isAvailable()) {
            return null;
        }

        TextureMaterial textureMaterial = createTextureMaterial(mediaPath);
        // Infinite, so the background keeps showing for the whole timeline rather than ending with
        // the image part's own end time.
        textureMaterial.setInfinite(true);
        return new BgMaterial(textureMaterial);
    }


    /**
     * 创建背景
     *
     * @param path 图片路径,必须在sdCard中
     */
    public static BgMaterial createSdcardBgMaterial(String path) {
        // Same as createBgMaterial, but the path is resolved as SDCARD instead of an asset.
        MediaPath mediaPath = new MediaPath(path, MediaPath.LocationType.SDCARD, MediaPath.MediaType.IMAGE);
        if (!mediaPath.isAvailable()) {
            return null;
        }

        TextureMaterial textureMaterial = createTextureMaterial(mediaPath);
        textureMaterial.setInfinite(true);
        return new BgMaterial(textureMaterial);
    }

    /**
     * 创建模糊背景
     */
    public static BgMaterial createBlurBgMaterial(BaseMaterial part) {
        // The replica takes the source material's shape object itself, so it covers the same area
        // as the material it copies.
        VertexShape shape = part.getShape();

        float angle = 0;
        // Rotation is copied only when the material's media part is a plain TextureMediaPart;
        // decor-wrapped or other parts leave the angle at 0.
        if (part.getMediaPart() instanceof TextureMediaPart) {
            angle = ((TextureMediaPart) (part.getMediaPart())).getSource().getRotate();
        }

        //创建复制材料,并设置为无限长
        ReplicaMaterial replicaMaterial = new ReplicaMaterial();
        replicaMaterial.setShape(shape);
        replicaMaterial.setInfinite(true);//复制是否无限长
        // A Gaussian blur filter is added to the replica, and it is also infinite so the blur
        // lasts as long as the replica.
        FilterMaterial replicaFilterMaterial = new FilterMaterial(GPUFilterType.GAUSSIAN_BLUR);
        replicaFilterMaterial.setInfinite(true);
        replicaMaterial.addMaterial(replicaFilterMaterial);
        BgMaterial bgWrapper = new BgMaterial(replicaMaterial);

        bgWrapper.getTransform().setRotate(angle);
        // The blurred copy is enlarged unevenly, 1.85x wide and 1.8x high, so it reaches past the
        // original's edges.
        bgWrapper.getTransform().postScale(1.85F, 1.8F);

        return bgWrapper;
    }

    /**
     * 创建纯色背景
     */
    public static BgMaterial createColorBgMaterial(String colorText) {
        // The colour text is passed to ColorMaterial unchanged; its parsing happens there.
        return new BgMaterial(new ColorMaterial(colorText));
    }


    @Deprecated
    public static TextureMaterial createTextureMaterial(VideoPart videoPart) {
        String path = videoPart.getVideoSource().getVideoPath();
        long start = videoPart.getStartTime();
        long end = videoPart.getEndTime();
        // Source offsets come from frame index times frame wait time, truncated to long; for
        // example, frame 30 at 33.4 per frame gives 1002.
        long startmedia = (long) (videoPart.getStartFrameIndex() * videoPart.getFrameWaitTime());
        long endmedia = (long) (videoPart.getEndFrameIndex() * videoPart.getFrameWaitTime());
        return createTextureMaterial(path, start, end, startmedia, endmedia);
    }

    @Deprecated
    public static TextureMaterial createTextureMaterial(ImageVideoPart videoPart) {
        String path = videoPart.getVideoSource().getVideoPath();
        long start = videoPart.getStartTime();
        long end = videoPart.getEndTime();
        // Start is shifted by one before the call, and createImgTextureMaterial turns a start of 1
        // back into 0. A start of 0 therefore stays 0, while a start of 500 arrives as 501.
        return createImgTextureMaterial(path, start + 1, end);
    }

    @Deprecated
    public static TextureMaterial createTextureMaterial(String path, long start, long end, long startmedia, long endmedia) {
        // A start of exactly 1 is treated as 0; any other start is kept as given.
        if (start == 1) {
            start = 0;
        }
        TextureMaterial textureMaterial = new TextureMaterial();
        TextureMediaPart mediaPart = new TextureMediaPart(new MediaPath(path));
        // An audio part for the same path is always attached here, with no check that the source
        // has an audio track.
        mediaPart.addMedia(new AudioMediaPart(new MediaPath(path, MediaPath.MediaType.AUDIO)));
        mediaPart.setStartTime(start);
        mediaPart.setEndTime(end);
        // The timeline range and source range are set separately, so a clip can take source time
        // startmedia–endmedia and play it over start–end.
        mediaPart.setSourceTimeRange(startmedia, endmedia);
        textureMaterial.setMediaPart(mediaPart);
        textureMaterial.setStartTime(start);
        textureMaterial.setEndTime(end);
        textureMaterial.setShape(new GravityRectShape(mediaPart.getWidth(), mediaPart.getHeight()));

        return textureMaterial;
    }

    @Deprecated
    public static TextureMaterial createImgTextureMaterial(String path, long start, long end) {
        // Same start-of-1 rule as the overload above, which matches the +1 shift applied by the
        // ImageVideoPart caller.
        if (start == 1) {
            start = 0;
        }
        TextureMaterial textureMaterial = new TextureMaterial();
        // The type is forced to IMAGE, so no audio part and no source time range are set.
        TextureMediaPart mediaPart = new TextureMediaPart(new MediaPath(path, MediaPath.MediaType.IMAGE));
        mediaPart.setStartTime(start);
        mediaPart.setEndTime(end);
        textureMaterial.setMediaPart(mediaPart);
        textureMaterial.setStartTime(start);
        textureMaterial.setEndTime(end);
        textureMaterial.setShape(new GravityRectShape(mediaPart.getWidth(), mediaPart.getHeight()));

        return textureMaterial;
    }

    public static PipMaterial createPIPMaterial(BaseMaterial material) {
        PipMaterial pipWrapper = new PipMaterial(material);
        // The wrapper's rotation is set to the negative of the inner material's, so an inner
        // rotation of 90 gives the wrapper -90.
        pipWrapper.getTransform().setRotate(-material.getTransform().getRotate());
        // The picture-in-picture is scaled to 60% on both axes.
        pipWrapper.getTransform().postScale(0.6f, 0.6f);

        return pipWrapper;
    }


    public static AudioMaterial createAudioMaterial(AudioPart audioPart) {
        // Copies the part's timeline and source ranges straight into the five-argument overload,
        // which may return null.
        return createAudioMaterial(audioPart.getAudioSource().getAudioPath(),
                audioPart.getStartTime(), audioPart.getEndTime(), audioPart.getStartSourceTime(), audioPart.getEndSourceTime());
    }

    public static AudioMaterial createAudioMaterial(String path, long startTime, long endTime, long sourceTimeStart, long sourceTimeEnd) {
        MediaPath mediaPath = new MediaPath(path, MediaPath.MediaType.AUDIO);
        // Returns null both when the path is unavailable and when the decoded source reports no
        // audio track, so callers get either a usable audio material or nothing.
        if (!mediaPath.isAvailable()) {
            return null;
        }
        AudioMaterial audioMaterial = new AudioMaterial();
        AudioMediaPart mediaPart = new AudioMediaPart(mediaPath);
        if(!mediaPart.getSource().isHasAudio()){
            return null;
        }
        // The timeline range (start/end) and the source range are independent, so a trimmed
        // section of the file can be placed anywhere on the timeline.
        mediaPart.setStartTime(startTime);
        mediaPart.setEndTime(endTime);
        mediaPart.setSourceTimeRange(sourceTimeStart, sourceTimeEnd);
        audioMaterial.setMediaPart(mediaPart);
        audioMaterial.setStartTime(startTime);
        audioMaterial.setEndTime(endTime);

        return audioMaterial;
    }

    public static AudioMaterial createAudioMaterial(String path, long startTime, long endTime,
                                                    long sourceTimeStart, long sourceTimeEnd,
                                                    String musicName, String musicAuthor) {
        // Only availability is checked here. Unlike the five-argument overload, no audio-track
        // check is made before the material is built.
        MediaPath mediaPath = new MediaPath(path, MediaPath.MediaType.AUDIO);
        if (!mediaPath.isAvailable()) {
            return null;
        }

        AudioMaterial audioMaterial = new AudioMaterial();
        AudioMediaPart mediaPart = new AudioMediaPart(mediaPath);
        // Music name and author are stored on the media part, not on the material.
        mediaPart.setMusicName(musicName);
        mediaPart.setMusicAuthor(musicAuthor);

        mediaPart.setStartTime(startTime);
        mediaPart.setEndTime(endTime);
        mediaPart.setSourceTimeRange(sourceTimeStart, sourceTimeEnd);
        audioMaterial.setMediaPart(mediaPart);
        audioMaterial.setStartTime(startTime);
        audioMaterial.setEndTime(endTime);

        return audioMaterial;
    }

    public static BlendMaterial createBlendMaterial(String path) {
        TextureMaterial backMaterial = new TextureMaterial();
        // MediaPath is built from the path alone, so its media type is decided inside MediaPath
        // rather than by extension probing.
        TextureMediaPart mediaPart = new TextureMediaPart(new MediaPath(path));
        //循环播放
        LoopPlayDecor loopPlayDecor = new LoopPlayDecor(mediaPart);
        loopPlayDecor.setStartTime(0);
        // A Long.MAX_VALUE end on both the decor and the material keeps the blend layer looping
        // for any timeline length.
        loopPlayDecor.setEndTime(Long.MAX_VALUE);
        backMaterial.setMediaPart(loopPlayDecor);
        backMaterial.setStartTime(0);
        backMaterial.setEndTime(Long.MAX_VALUE);
        backMaterial.setFillType(FillType.FIT_CENTER);

        BlendMaterial blendMaterial = new BlendMaterial(backMaterial);
        // Scales the blend wrapper to 105% so the fitted media slightly overfills its area.
        blendMaterial.getTransform().postScale(1.05f, 1.05f);

        return blendMaterial;
    }


    /**
     * 创建封面素材
     */
    public static CoverMaterial createCoverMaterial(MediaPath path) {
        CoverMaterial textureMaterial = new CoverMaterial();
        TextureMediaPart textureMediaPart = new TextureMediaPart(path);
        if (MediaPath.MediaType.VIDEO == path.getMediaType()) {
            AudioMediaPart audioMediaPart = new AudioMediaPart(path, 0, textureMediaPart.getEndSourceTime());
            if (audioMediaPart.getSource().isHasAudio()) {
                textureMediaPart.addMedia(audioMediaPart);
            }
        }

        textureMaterial.setMediaPart(textureMediaPart);
        textureMaterial.setStartTime(textureMediaPart.getStartTime());
        // The end is fixed at 200 instead of the media's own end time, so the cover spans only
        // that short range from the media's start.
        textureMaterial.setEndTime(200);
        textureMaterial.setShape(new GravityRectShape(textureMediaPart.getWidth(), textureMediaPart.getHeight()));
        textureMaterial.getTransform().setRotate(textureMediaPart.getSource().getRotate());

        return textureMaterial;
    }


    /**
     * Returns the text after the last dot. A name with no dot comes back whole, and trailing dots
     * are dropped by split, so "a.b." gives "b".
     */
    private static String getFileType(String path) {
        String[] split = path.split("\\.");
        return split[split.length - 1];
    }
}

/*
 * Abstract project base that keeps one background layer among the root material's children and
 * swaps it without a blank frame. setBackground turns a background resource into a BgMaterial: a
 * color, an asset image, an online image or video, or a bitmap saved as a PNG tile. It sizes video
 * backgrounds with updateBgShape and adds the new material to the root. After three render
 * requests spaced 30 ms apart on the given Handler, it removes the backgrounds that were present
 * before. Subclasses supply timing, render options, watermark handling and the notification
 * switches that bracket that batch removal.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Bitmap;
import android.os.Handler;

import app.material.BgMaterial;

import audio.AudioSource;
import media.SilentMaterial;
import parts.VideoMediaPart;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.ffplayerlib.player.AppContext;

import mobi.alriro.collagequick.tracks.DisposeTack;

import factory.MediaItemFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgTileImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.EventRecorder;

public abstract  class BaseProjectX extends ProjectX {
    protected DisposeTack draftTack = new DisposeTack();
    protected BgImageRes bgRes;

    protected WatermarkHandler watermarkHandler;

    /**
     * True only when the chosen resource's name is exactly "Png"; subclasses may also set it
     * through setPngBackground.
     */
    private boolean isPngBackground;
    private AudioMaterial bgAudioMaterial;

    /**
     * Path of the last PNG tile written by setBackground. The old file is deleted before a new one
     * is written, and the path is null when writing failed.
     */
    protected String bgTilePath;

    /**
     * Scans only the root's direct children, so BgMaterial instances nested inside sub-groups are
     * not returned. Returns an empty list when there is no root.
     */
    public List<BgMaterial> findRootBackground(){
        MaterialGroup rootMaterial = getRootMaterial();
        List<BgMaterial> list=new ArrayList<>();
        for (int i = 0; rootMaterial!=null && i <rootMaterial.getMaterialSize() ; i++) {
            if (rootMaterial.getMaterial(i) instanceof BgMaterial) {
                list.add((BgMaterial) rootMaterial.getMaterial(i));
            }
        }
        return list;
    }

    public abstract long getAvailRam();

    public abstract EventRecorder getEventRecorder();

    /**
     * Returns the source of the first child part that is an AudioSource, or null when the material
     * has no media part or no child matches; the material itself must not be null.
     */
    public AudioSource getAudioFromMaterial(BaseMaterial material) {
        if (material.getMediaPart() != null) {
            for (MediaPart part : material.getMediaPart().getChildParts()) {
                if (part.getSourcePart() instanceof AudioSource) {
                    return ((AudioSource) part.getSourcePart());
                }
            }
        }
        return null;
    }

    public AudioMaterial getBgAudioMaterial() {
        return bgAudioMaterial;
    }

    public DisposeTack getDraftTack() {
        return draftTack;
    }

    public WatermarkHandler getWatermarkHandler() {
        return watermarkHandler;
    }

    public boolean isPngBackground() {
        return isPngBackground;
    }


    public abstract boolean isOutVideoProject();

    public abstract VideoLayerMaterial getVideoLayer();

    public abstract ProjectTime getProjectTime();
    /**
     * The early return compares references, so a different but equal resource object still
     * rebuilds the background. res and handler must be non-null.
     */
    public void setBackground(BgImageRes res, Handler handler) {
        if (bgRes == res) {
            return;
        }
        bgRes = res;
        if (res.getName() != null) {
             isPngBackground = res.getName().equals("Png");

        } else {
            isPngBackground = false;
        }

        delBlurBackground();

        BgMaterial bgMaterial = null;

        // Captured before the new background is added, so the delayed removal below deletes only
        // the old backgrounds and never the new one.
        List<BgMaterial> bgRoots = findRootBackground();

        if (bgRes instanceof BgColorImageRes) {
            int color = ((BgColorImageRes) bgRes).getColor();
            // Formats the int as hex, e.g. 0x00FF00 gives "#00FF00". An opaque red 0xFFFF0000 is
            // negative, and %X prints its unsigned form, giving "#FFFF0000" with alpha.
            bgMaterial = MediaItemFactory.createColorBg(String.format("#%06X", color));
        } else if (bgRes instanceof OnLineBgImageRes && ((OnLineBgImageRes) bgRes).isImage()) {
            OnLineBgImageRes onlineBgImageRes = (OnLineBgImageRes) bgRes;
            String filePath = onlineBgImageRes.getOriginalPath();

            // Asset images are built directly and marked infinite so they last the whole timeline.
            // Other images go through createImageBg and keep their origin URL on the media path.
            if(bgRes.getImageType() == WBRes.LocationType.ASSERT) {
                BaseMaterial baseMaterial = MediaItemFactory.createImageMaterial(new MediaPath(filePath, MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE));
                baseMaterial.setInfinite(true);
                bgMaterial = new BgMaterial(baseMaterial);
            } else {
                bgMaterial = MediaItemFactory.createImageBg(filePath);
                if (bgMaterial != null) {
                    MediaPart part = bgMaterial.getMediaPart();
                    if (part != null)
                        part.getMediaPath().setOnlineUri(onlineBgImageRes.getOriginUrl());
                }
            }
        } else if (bgRes instanceof OnLineBgImageRes && ((OnLineBgImageRes) bgRes).isVideo()) {
            OnLineBgImageRes onlineBgImageRes = (OnLineBgImageRes) bgRes;
            String filePath = onlineBgImageRes.getOriginalPath();
            BaseMaterial baseMaterial = MediaItemFactory.createVideoMaterial(MediaItemFactory.createVideoPart(filePath));
            bgMaterial = new BgMaterial(baseMaterial);
            // In a project that is not already a video output, a video background switches the
            // project to VIDEO and sets its duration to the clip's duration.
            if (!isOutVideoProject()) {
                MediaPart mediaPart = baseMaterial.getMediaPart();
                if (mediaPart != null){
                    mediaPart.getSourcePart();
                }
                if (mediaPart != null) {
                    long duration = mediaPart.getDuration();
                    getProjectTime().userSetProjectType(ProjectTime.ProjectOutType.VIDEO);
                    getProjectTime().userSetDuration(duration);
                }
            }
        } else if (bgRes instanceof BgTileImageRes || bgRes instanceof BlurImageRes || bgRes instanceof OnLineBgImageRes) {
            if (bgTilePath != null) {
                File file = new File(bgTilePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            bgTilePath = AppContext.rootDir + "/texture_bg";
            File targetFile = new File(bgTilePath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            // The millisecond timestamp gives each call a new file name, e.g.
            // texture_bg/bg_tile_<millis>.png.
            bgTilePath += "/bg_tile_" + System.currentTimeMillis() + ".png";
            File tileFile = new File(bgTilePath);
            try {
                tileFile.createNewFile();
                Bitmap bitmap = bgRes.getLocalImageBitmap();
                try (OutputStream out = new FileOutputStream(tileFile)) {
                    if (!bitmap.isRecycled()) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bgTilePath = null;
            }

            if (bgTilePath != null)
                bgMaterial = MediaItemFactory.createImageBg(bgTilePath);
        } else {
            // Fallback for every other resource type: a built-in asset looked up by the resource's
            // file name.
            bgMaterial = MediaItemFactory.createAssetBg(bgRes.getImageFileName());
        }

        if (bgMaterial != null) {
            updateBgShape(bgMaterial);
            // The tag is set on MATERIAL_CHANGE before the root is changed.
            ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
            getRootMaterial().addMaterial(bgMaterial);
        }

        // Sent even when no material could be built, in which case the old backgrounds are still
        // removed below.
        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));

        // Request three delayed renders, then remove the previous backgrounds
        handler.postDelayed(()->{
            // Each nested post runs 30 ms after the previous one, so the old backgrounds stay
            // under the new one for about 90 ms and three render passes.
            notifyProjectEvent(ProjectEvent.REQUEST_RENDER);

            handler.postDelayed(()->{
                notifyProjectEvent(ProjectEvent.REQUEST_RENDER);

                handler.postDelayed(()->{
                    notifyProjectEvent(ProjectEvent.REQUEST_RENDER);

                    // Auto-notification is paused so that deleting several backgrounds produces
                    // one MATERIAL_CHANGE at the end instead of one per deletion.
                    disableAutoNotifyChange();
                    for (BgMaterial material : bgRoots) {
                        ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
                        getRootMaterial().delMaterial(material);
                    }
                    enableAutoNotifyChange();
                    notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
                },30);
            },30);
        },30);

    }

    public abstract RenderManager.RenderOptions getExportRenderOptions(int width, int height, int maxSampleRate);
    public abstract RenderManager.RenderOptions getExportRenderOptions(VideoExporter mediaExporter);

    public abstract void addWaterMaterial();

    public abstract void clearWaterMaterial();

    /**
     * Empty hook that setBackground calls before building the new background; subclasses override
     * it.
     */
    public void delBlurBackground() {

    }
    public void setBgAudioMaterial(AudioMaterial bgAudioMaterial) {
        this.bgAudioMaterial = bgAudioMaterial;
    }

    public void setBgRes(BgImageRes bgRes) {
        this.bgRes = bgRes;
    }

    protected void setPngBackground(boolean pngBackground) {
        isPngBackground = pngBackground;
    }

    @Override

    public void setRootMaterial(RootMaterial rootMaterial) {
        this.rootMaterial = rootMaterial;
        trackAudioPart = (SilentMaterial) rootMaterial.getMediaPart();
        aspectRatio = rootMaterial.getShape().getAspectRatio();
    }

    public void setWatermarkHandler(WatermarkHandler watermarkHandler) {
        this.watermarkHandler = watermarkHandler;
    }

    /**
     * Applies only to backgrounds backed by a VideoMediaPart; other materials keep their
     * transform. The scale fits the background to the project on one axis. For example, a
     * 1920x1080 clip rotated 90 becomes 1080x1920 with ratio 0.5625. In a 1000x1000 project (ratio
     * 1 > 0.5625), scale = 1000/1080 ≈ 0.926, so the width fits and the 1778-high result overflows
     * vertically.
     */
    public void updateBgShape(BgMaterial material) {
        if (material == null)
            return;
        MediaPart mediaPart = material.getMediaPart();
        if (mediaPart == null)
            return;
        MediaPart innerPart = mediaPart.getSourcePart();
        if (!(innerPart instanceof VideoMediaPart))
            return;

        float videoRotation = ((VideoMediaPart) innerPart).getVideoInfo().getRotation();
        float bgRatio = material.getShape().getAspectRatio();
        float bgWidth = material.getShape().getWidth();
        float bgHeight = material.getShape().getHeight();
        float projectWidth = rootMaterial.getShape().getWidth();
        float projectHeight = rootMaterial.getShape().getHeight();
        float projectRatio = rootMaterial.getShape().getAspectRatio();
        float scale = 1;
        if (Math.abs(videoRotation) == 90 || Math.abs(videoRotation) == 270) {
            float temp = bgWidth;
            bgWidth = bgHeight;
            bgHeight = temp;
            bgRatio = 1 / bgRatio;
        }
        // A square background (ratio 1) keeps scale 1. A NaN scale, e.g. from 0/0 dimensions,
        // falls back to 1.4.
        if (bgRatio != 1) {
            if (projectRatio > bgRatio) {
                scale = projectWidth / bgWidth;
            } else {
                scale = projectHeight / bgHeight;
            }
            if (Float.isNaN(scale))
                scale = 1.4f;
        }
        material.getTransform().setRotate(videoRotation);
        material.getTransform().setScale(scale, scale);

    }

    public abstract void resetProjectEvent();
    /**
     * Must be used as a pair, as in setBackground, around batches of root changes.
     */
    public abstract void disableAutoNotifyChange();
    public abstract void enableAutoNotifyChange();

    public abstract long getDuration();
}

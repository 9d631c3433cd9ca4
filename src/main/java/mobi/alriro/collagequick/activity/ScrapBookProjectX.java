/*
 * Builds a collage project on a tree of materials, keeps it in sync as media change, and chooses
 * texture sizes for preview and export. The constructor adds a video layer to the root material
 * and attaches observers to both. These observers turn material changes into project events and
 * keep the first audio track spanning the whole project. A flag lets callers silence those events
 * during batch edits. Render sizes come from the screen or output size, the number of input media
 * and free RAM. The returned RenderOptions snap each requested size to the nearest of 11 texture
 * levels. Switching the output to photo resets text animations, and a watermark is added for
 * non-VIP users.
 */
package mobi.alriro.collagequick.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.ffplayerlib.player.AppContext;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import biz.renvania.ffplayerlibx.materials.utils.MaterialUtils;
import factory.MediaItemFactory;
import audio.AudioSource;
import app.material.BgMaterial;
import app.material.BlendMaterial;
import billing.BillingController;
import textrenderer.AnimTextStyleRenderer;
import textrenderer.StyleRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.NoneMaterial;
import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.sysevent.EventRecorder;

public class ScrapBookProjectX extends BaseProjectX {

    public static boolean isSetBg = false;

    private final EventRecorder eventRecorder;
    /**
     * Kept in a field so iniVideoLayer can find it by reference among the video layer's observers
     * and avoid adding it twice.
     */
    private final MaterialObserver notifyObserver;
    protected VideoLayerMaterial videoLayer;

    private ProjectTime projectTime;
    /**
     * Turns millisecond counts into clock text. It uses GMT so the local offset never shifts the
     * result. updateTimeFormat replaces it.
     */
    protected SimpleDateFormat formatter;
    private BackgroundRes backgroundRes;
    private boolean isMute;
    /**
     * Created lazily and shared by both output-type branches in the constructor, so both kinds of
     * background work run through one DisposeTack.
     */
    private DisposeTack clearTextAnimTack;
    /**
     * While true, the observers skip MATERIAL_CHANGE events. The video layer observer still
     * handles timing changes and still reapplies anim types.
     */
    private boolean ignoreAutoNotifyChange;//停止自动通知变动

    /**
     * Count of input photos and videos. It divides the memory budget in getRenderOptions and picks
     * the shrink step in the export overload. resetRenderSize stores it even when the sum is zero
     * or less.
     */
    private int inputMediaSize = 1;

    protected BgMaterial allBgWrapper;

    public ScrapBookProjectX() {
        eventRecorder = new EventRecorder(AppContext.context);
        // The placeholder NoneMaterial ending at 5000 ms gives the fresh video layer one child
        // before any media is added.
        VideoLayerMaterial videoLayer = new VideoLayerMaterial();
        rootMaterial.addChild(videoLayer);

        BaseMaterial baseMaterial = new NoneMaterial();
        baseMaterial.setEndTime(5000);
        videoLayer.addChild(baseMaterial);
        this.videoLayer = videoLayer;

        // Timing changes always push the layer's end time to the root and re-stretch the audio,
        // even while notifications are silenced. Child count changes reapply the alternating anim
        // types first, and only then check the silence flag.
        notifyObserver = (m, type) -> {
            if (type == MaterialChange.TIMING_CHANGE) {
                rootMaterial.setEndTime(m.getEndTime());
                synAudioTime();
            }
            if (type == MaterialChange.CHILD_COUNT_CHANGE) {
                synAnimType();
                if (ignoreAutoNotifyChange) {
                    return;
                }
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
                synAudioTime();
            }
            if (type == MaterialChange.MATERIALS_COUNT_CHANGE) {
                if (ignoreAutoNotifyChange) {
                    return;
                }
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
        };

        // Must run after notifyObserver is assigned, because it registers that exact instance.
        iniVideoLayer();

        // Unlike the video layer observer, this one returns at once when silenced. It reacts only
        // to count changes, never to timing.
        rootMaterial.addObserver((m, t) -> {
            if (ignoreAutoNotifyChange) {
                return;
            }
            if (t == MaterialChange.CHILD_COUNT_CHANGE) {
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
                synAudioTime();
            }
            if (t == MaterialChange.MATERIALS_COUNT_CHANGE) {
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
        });


        projectTime = new ScrapBookProjectTime(this);

        // PHOTO output turns every animated text back to the default animation, then asks for a
        // redraw. VIDEO output with a PNG background swaps in the "C34" background resource, using
        // a handler on the main looper.
        projectTime.setOutTypeChangeListener(out -> {
            if (out == ProjectTime.ProjectOutType.PHOTO) {
                if (clearTextAnimTack == null) {
                    clearTextAnimTack = new DisposeTack();
                }
                clearTextAnimTack.execute(() -> {
                    clearAllTextAnim();
                    notifyProjectEvent(ProjectEvent.REQUEST_RENDER);
                });
            }
            if (out == ProjectTime.ProjectOutType.VIDEO && isPngBackground()) {
                if (clearTextAnimTack == null) {
                    clearTextAnimTack = new DisposeTack();
                }
                clearTextAnimTack.execute(() -> {
                    BgImageRes backgroundRes = BgImageManager.getInstance(AppContext.context).getRes("C34");
                    setBackground(backgroundRes, new Handler(AppContext.context.getMainLooper()));
                });
            }
        });

        formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Shared by the loader below. Bitmaps bypass the memory cache and use Glide's automatic
        // disk caching.
        final RequestBuilder<Bitmap> requestBuilder = Glide.with(AppContext.context).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true);

        // Assigns a static hook, so each new project replaces the loader. submit().get() blocks
        // the calling thread until the bitmap is decoded. A failed or interrupted load prints the
        // trace and yields null.
        AppContext.imageLoader = (source, width, height) -> {
            try {
                return requestBuilder.override(width, height).load(source).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        };
    }


    /**
     * Rounds to the nearest multiple of 16 unless the value already is one; exact multiples are
     * only truncated to int. Example: 900 has remainder 4, 900/16 = 56.25 rounds to 56, giving
     * 896. Any value below 8 rounds to 0.
     */
    private int align16(float size) {
        int sizeInt = (int) size;
        float diff = size % 16;
        if (diff > 0) {
            int c = Math.round(size / 16);
            sizeInt = 16 * c;
        }
        return sizeInt;
    }

    /**
     * For a video layer only, removes every FilterMaterial attached to each of its children. Any
     * other material is left untouched.
     */
    private void delVideoPartMaterial(BaseMaterial videoMaterial) {
        if (videoMaterial instanceof VideoLayerMaterial) {
            VideoLayerMaterial layerMaterial = (VideoLayerMaterial) videoMaterial;
            int childSize = layerMaterial.getChildSize();
            for (int i = 0; i < childSize; i++) {
                BaseMaterial material = layerMaterial.getChild(i);
                for (int j = 0; j < material.getMaterialSize(); j++) {
                    BaseMaterial vMaterial = material.getMaterial(j);
                    if (vMaterial instanceof FilterMaterial) {
                        material.delMaterial(vMaterial);
                        // Removal shifts the next item into slot j, so the index steps back to
                        // check that slot again.
                        j--;
                    }

                }
            }
        }
    }

    /**
     * Scans by reference, so repeated calls leave exactly one copy of notifyObserver on the layer.
     */
    private void iniVideoLayer() {
        for (int i = 0; i < videoLayer.getObserverCount(); i++) {
            if (videoLayer.getObserver(i) == notifyObserver) {
                return;
            }
        }
        videoLayer.addObserver(notifyObserver);
    }

    /**
     * Shrinks both sides in place by the same ratio, so the longer side equals maxLen. Example:
     * 4000x3000 with maxLen 1500 gives ratio 0.375 and 1500x1125. The compound assignment
     * truncates to int. Sizes already within the limit are unchanged.
     */
    private void stepRenderSize(final Point size, int maxLen) {
        int maxSWH = Math.max(size.x, size.y);
        if (maxSWH > maxLen) {
            float ratio = (float) maxLen / maxSWH;
            size.x *= ratio;
            size.y *= ratio;
        }
    }

    /**
     * Only the first AudioMaterial among the root's children is stretched to run from 0 to the
     * project duration. Later audio children keep their timing.
     */
    private void synAudioTime() {
        BaseMaterial audioMaterial = null;
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child instanceof AudioMaterial) {
                audioMaterial = (AudioMaterial) child;
                break;
            }
        }
        if (audioMaterial != null) {
            audioMaterial.setStartTime(0);
            audioMaterial.setEndTime(getDuration());
        }
    }

    /**
     * Returns false and sends no event when the material has no keyframe layer. It synchronizes on
     * the project instance.
     */
    public synchronized boolean addKeyframe(BaseMaterial baseMaterial, PlayTime time) {
        KeyframeLayerMaterial keyframeLayer = MaterialUtils.getKeyframeLayer(baseMaterial);
        if (keyframeLayer != null) {
            keyframeLayer.addKeyframe(time);
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            return true;
        }
        return false;
    }

    @Override
    public void addWaterMaterial() {
        // The watermark is added only for non-VIP users, and only when a watermark handler exists.
        boolean isVip = BillingController.initInstance(CollageQuickApplication.context).isVipUser();
        if (!isVip) {
            WatermarkHandler watermarkHandler = getWatermarkHandler();
            if (watermarkHandler != null) {
                MediaPath mediaPath = new MediaPath(watermarkHandler.getPath(), MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);

                RootMaterial rootMaterial = getRootMaterial();
                BaseMaterial material = MediaItemFactory.createMediaMaterial(mediaPath, rootMaterial.getDuration());
                if (material != null) {
                    // Marked infinite after being created with the root's current duration, so its
                    // timing does not end at that duration.
                    material.setInfinite(true);//设置水印文件可以无限制播放

                    int waterWidth = watermarkHandler.getWidth();
                    int waterHight = watermarkHandler.getHeight();

                    /**
                     * root  可编辑区域的宽高
                     */
                    float rootWidth = rootMaterial.getInteriorWidth();
                    float rootHight = rootMaterial.getInteriorHeight();

                    float endPadding = watermarkHandler.getEndPadding();
                    float topPadding = watermarkHandler.getTopPadding();


                    VertexShape shape = material.getShape();
                    shape.setSizeAndMax(waterWidth, waterHight, rootWidth, rootHight);

                    material.getTransform().setScale(1f, 1f);
                    // The offset from the centre is half the leftover space minus padding.
                    // Example: root width 1000, watermark 200 and end padding 20 give an x offset
                    // of 380, placing it 20 units in from that edge. Scale is reset to 1 first, so
                    // the shape size applies unscaled.
                    material.getTransform().setTranslate((rootWidth - waterWidth) / 2 - endPadding, (rootHight - waterHight) / 2 - topPadding);

                    rootMaterial.addMaterial(material);
                }
            }
        }
    }

    /**
     * Touches only root children whose main material is text with an AnimTextStyleRenderer. Each
     * gets DefaultAnimText with the text's own duration, then its style is rebuilt. Returns true
     * if at least one was changed.
     */
    public boolean clearAllTextAnim() {
        boolean clear = false;
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child.getMainMaterial() instanceof TextMaterial) {
                TextMaterial textMaterial = (TextMaterial) child.getMainMaterial();
                StyleRenderer animTextSource = textMaterial.getStyleRenderer();
                if (animTextSource instanceof AnimTextStyleRenderer) {
                    ((AnimTextStyleRenderer) animTextSource).setAnimClass(DefaultAnimText.class);
                    ((AnimTextStyleRenderer) animTextSource).setDuration(textMaterial.getDuration());
                    textMaterial.updateStyleLocked();
                    clear = true;
                }
            }
        }
        return clear;
    }

    @Override
    public void clearWaterMaterial() {
        // Notifications are silenced while the matching materials are removed. Afterwards they are
        // re-enabled unconditionally, so a caller's earlier silence does not survive this call.
        disableAutoNotifyChange();
        for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
            BaseMaterial material = rootMaterial.getMaterial(i);
            MediaPart mediaPart = material.getMediaPart();
            if (mediaPart != null) {
                // Matches on the exact asset path string, so only a watermark loaded from that
                // path is removed.
                if ("watermarks/ic_grid_logo.png".equals(mediaPart.getMediaPath().getPath())) {
                    rootMaterial.delMaterial(material);
                    i--;
                }
            }
        }
        enableAutoNotifyChange();
    }

    @Override
    public void delBlurBackground() {
        // For each video layer child, looks only at its first child and removes at most one
        // BgMaterial from that child's attached materials.
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial imageMaterial = videoLayer.getChild(i);
            if (imageMaterial.getChildSize() > 0) {
                BaseMaterial child = imageMaterial.getChild(0);
                for (int j = 0; j < child.getMaterialSize(); j++) {
                    BaseMaterial childMaterial = child.getMaterial(j);
                    if (childMaterial instanceof BgMaterial) {
                        child.delMaterial(childMaterial);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the silence flag cleared, so a destroy during a batch edit does not leave
        // notifications switched off.
        enableAutoNotifyChange();
    }

    @Override
    public ProjectXMeo onCreateMemento() {
        return null;
    }

    @Override
    public void onRestoreFromMemento(ProjectXMeo meo) {

    }

    @Override
    public void disableAutoNotifyChange() {
        ignoreAutoNotifyChange = true;
    }

    @Override
    public void enableAutoNotifyChange() {
        ignoreAutoNotifyChange = false;
    }

    public BgMaterial getAllBgWrapper() {
        return allBgWrapper;
    }

    @Override
    public long getAvailRam() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // Integer division twice by 1024 turns bytes into whole megabytes, rounding down.
        return mi.availMem / 1024 / 1024;
    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public long getDuration() {
        return rootMaterial.getDuration();
    }

    @Override
    public EventRecorder getEventRecorder() {
        return eventRecorder;
    }

    /**
     * Picks export texture sizes from the shorter output side plus a share of the side difference.
     * The share grows with free RAM: up to 320 MB, up to 500, up to 700. Above 700 MB the longer
     * side is used as is. Example: 1920x1080 with 400 MB gives difference 840, render
     * 1080+546=1626 and mediaImage 1080+504=1584.
     */
    @Override
    public RenderManager.RenderOptions getExportRenderOptions(VideoExporter videoExporter) {
        int width = videoExporter.getOutImageWidth();
        int height = videoExporter.getOutImageHeight();
        int minS = Math.min(width, height);
        int rr = Math.abs(width - height);

        long availRam = getAvailRam();

        boolean normal = availRam <= 320;
        boolean normal70 = 320 < availRam && availRam <= 500;
        boolean high = 500 < availRam && availRam <= 700;

        int render = Math.max(width, height);
        int mediaImage = Math.max(width, height);
        if (normal) {
            render = (int) (minS + rr * 0.55f);
            mediaImage = (int) (minS + rr * 0.5f);
        }
        if (normal70) {
            render = (int) (minS + rr * 0.65f);
            mediaImage = (int) (minS + rr * 0.6f);
        }
        if (high) {
            render = (int) (minS + rr * 0.80f);
            mediaImage = (int) (minS + rr * 0.75f);
        }
        // Arguments are positional. render becomes the overload's imageMaxSize, and mediaImage its
        // RenderBaseTextureTargetSize.
        return getExportRenderOptions(inputMediaSize, render, mediaImage);
    }

    public int getInputMediaSize() {
        return inputMediaSize;
    }

    @Override
    public ProjectTime getProjectTime() {
        return projectTime;
    }

    public RenderManager.RenderOptions getRenderOptions(final int maxSize, final int RenderBaseTextureTargetSize) {
        //所有视频图片中，占用内存最多的为占用内存最多的素材。根据手机状态设定合理的值
        final int maxSpaceImageMediaSize;

        long availRam = getAvailRam();
        int RenderTextureTargetSize = RenderBaseTextureTargetSize;
        // 预计渲染纹理用的内存： (inputMidaSize*5+3)*上面内存设置的值*上面内存设置的值*4/1024/1024
        //如果大于剩余内存的60%，根据剩余内存60%的值，重置上面内存设置的值
        if ((inputMediaSize * 5.0 + 3) * RenderTextureTargetSize * RenderTextureTargetSize * 4 / 1024 / 1024 > (long) (availRam * 0.6)) {
            RenderTextureTargetSize = (int) Math.sqrt(((double) ((long) (availRam * 0.6)) * 1024 * 1024) / ((inputMediaSize * 5 + 3) * 4));
            //设置的后的大小乘以1.1倍才能用于显示。
            maxSpaceImageMediaSize = (int) (RenderTextureTargetSize * 1.1f);
        } else {
            maxSpaceImageMediaSize = maxSize;
        }

        final int[] renderTargetLevels = getTextureSizes(RenderTextureTargetSize);
        final int[] mediaTargetLevels = getTextureSizes(maxSpaceImageMediaSize);
        // Divides the image side by sqrt of the media count, multiplies by 1.5 and caps it at the
        // limit. Example: limit 1600 with 9 media gives 1600/3*1.5=800, while 1 media gives 2400,
        // which is capped to 1600.
        final int finalMaxSpaceImageMediaSize = Math.min((int) Math.round(Math.sqrt((maxSpaceImageMediaSize * maxSpaceImageMediaSize) / (double) inputMediaSize) * 1.5), maxSpaceImageMediaSize);//最怕图片多了，给了图片所需要纹理大小，结果图片很多，结果太占内存了。
        final int finalRenderTargetSize = RenderTextureTargetSize;
        // Every size handed back is square. Media sizes are first shrunk to the per-image cap,
        // then snapped to the media levels. Canvas sizes are snapped to the render levels.
        return new RenderManager.RenderOptions() {

            @Override
            public void getMediaRenderTextureSize(String location, final Point size) {
                stepRenderSize(size, finalMaxSpaceImageMediaSize);
                int sizeMin = matchingTexSize(size, mediaTargetLevels);
                size.x = sizeMin;
                size.y = sizeMin;
            }

            @Override
            public void getCanvasRenderTextureSize(final Point size) {
                int newSize = matchingTexSize(size, renderTargetLevels);
                size.y = newSize;
                size.x = newSize;
            }

            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(finalRenderTargetSize, finalRenderTargetSize);
            }

            // Levels descend, so the walk stops once the distance to the longer side starts
            // growing. Ties move on to the smaller level. Example with levels 1000, 896, 800: a
            // side of 850 gives 896, and a side of 848 gives 800. An empty array falls back to the
            // base size.
            public int matchingTexSize(Point size, int[] texLevels) {
                if (texLevels == null || texLevels.length == 0) {
                    return finalRenderTargetSize;
                }
                int maxS = Math.max(size.x, size.y);
                float lastSize = finalRenderTargetSize;
                int bestDiff = Integer.MAX_VALUE;

                for (int i = 0; i < texLevels.length; i++) {
                    int curLevel = texLevels[i];
                    int diffLevel = Math.abs(curLevel - maxS);

                    if (diffLevel > bestDiff) {
                        break;
                    } else {
                        bestDiff = diffLevel;
                        lastSize = curLevel;
                    }
                }
                return (int) lastSize;
            }
        };
    }

    /**
     * Example for 1000: 1000, 896, 800, 704, 608, 496, 400, 304, 256, 208, 144.
     */
    public int[] getTextureSizes(int size) {
        int[] levels = new int[11];
        // Level 0 keeps size exactly. The rest fall from 90% to 15% of size, each snapped to a multiple
        // of 16, so the array is always 11 long and descending.
        levels[0] = size;
        levels[1] = align16(size * 0.90f);
        levels[2] = align16(size * 0.80f);
        levels[3] = align16(size * 0.70f);
        levels[4] = align16(size * 0.60f);
        levels[5] = align16(size * 0.5f);
        levels[6] = align16(size * 0.4f);
        levels[7] = align16(size * 0.3f);
        levels[8] = align16(size * 0.25f);
        levels[9] = align16(size * 0.20f);
        levels[10] = align16(size * 0.15f);
        return levels;
    }

    @Override
    public VideoLayerMaterial getVideoLayer() {
        return videoLayer;
    }

    /**
     * Returns the first child whose time range holds the timestamp, or null when none does.
     */
    public BaseMaterial getVideoMaterial(PlayTime time) {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial video = videoLayer.getChild(i);
            if (video.contains(time.getTimestamp())) {
                return video;
            }
        }
        return null;
    }

    public boolean isEffectMaterial(BaseMaterial object) {
        if (object == null) {
            return false;
        }
        return (object instanceof BlendMaterial) || (object.getMainMaterial() instanceof FilterMaterial) || (object.getMainMaterial() instanceof CanvasFrameMaterial);
    }

    public boolean isMute() {
        return isMute;
    }

    @Override
    public boolean isOutVideoProject() {
        return projectTime.getProjectType() == ProjectTime.ProjectOutType.VIDEO;
    }

    /**
     * The double is treated as milliseconds since the epoch in GMT. Example: 90500 gives 00:01:30
     * with the default pattern, and 01:30 after updateTimeFormat picks mm:ss.
     */
    public String msConvertedMin(double ms) {
        return formatter.format(ms);
    }

    @Override
    public void resetProjectEvent() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * 重置渲染分辨率
     *
     * @param photoCount
     * @param videoCount
     */
    public void resetRenderSize(int photoCount, int videoCount) {

        // Stored before the guard, so a zero or negative count still replaces the field while the
        // render options stay unchanged.
        inputMediaSize = photoCount + videoCount;//setPreviewRenderOptions必须要素

        if (inputMediaSize <= 0) {
            return;
        }

        setPreviewRenderOptions(inputMediaSize);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Listeners are detached for the duration of the restore, so project events raised inside
        // super find none, and are attached again after it.
        List<ProjectX.ProjectObserver> observers = stopProjectEvent();
        super.restoreFromMemento(memento);
        startProjectEvent(observers);
    }

    public void setAllBgWrapper(BgMaterial bgWrapper) {
        allBgWrapper = bgWrapper;
    }

    public void setAllFilter(FilterMaterial filterMaterial) {

    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
    }


    public void setMute(boolean mute) {
        isMute = mute;

        // Each video layer child's audio source takes the new flag before observers hear about the
        // change.
        syncMuteStatus();
        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
    }


    public void setPreviewRenderOptions(int inputMediaCount) {

        if (inputMediaCount <= 0) {
            return;
        }

        // The size is the shorter screen side plus a share of the side difference. Tablets and
        // phablets use smaller shares.
        float additionalWidthFactor = 0.65f;
        float additionalHeightFactor = 0.75f;

        if (AppContext.isTablet) {
            additionalWidthFactor = 0.35f;
            additionalHeightFactor = 0.45f;
        } else if (AppContext.isPhablet) {
            additionalWidthFactor = 0.45f;
            additionalHeightFactor = 0.55f;
        }

        int sW = DensityUtils.getScreenWidth(AppContext.context);
        int sH = DensityUtils.getScreenHeight(AppContext.context);
        int smin = Math.min(sW, sH);
        int sMax = Math.abs(sW - sH);
        int width = (int) (smin + sMax * additionalWidthFactor);
        int height = (int) (smin + sMax * additionalHeightFactor);

        // Example: a 720x1280 screen on a phone gives difference 560, width 1084 and height 1140.
        // A 1080x2340 screen exceeds the cap and gets 1660 on both.
        width = width > 1660 ? 1660 : width;
        height = height > 1660 ? 1660 : height;
        // Arguments are positional: height becomes maxSize and width becomes the base render
        // target.
        RenderManager.getInstance().setOptions(getRenderOptions(height, width));
    }

    public void startProjectEvent(List<ProjectX.ProjectObserver> observers) {
        synchronized (listeners) {
            listeners.addAll(observers);
        }
    }

    /**
     * Returns a copy taken before clearing, to be handed back to startProjectEvent once the quiet
     * section ends.
     */
    public List<ProjectX.ProjectObserver> stopProjectEvent() {
        synchronized (listeners) {
            ArrayList<ProjectX.ProjectObserver> observersCp = new ArrayList<>(listeners);
            listeners.clear();
            return observersCp;
        }
    }

    /**
     * Parity comes from the position among all video layer children, counting ones without a
     * VideoTextureMaterial, so odd slots get ZOOM_MIN and even slots OUT_MIN.
     */
    public void synAnimType() {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial material = videoLayer.getChild(i);
            if (material != null && material.getMainMaterial() instanceof VideoTextureMaterial) {
                VideoTextureMaterial videoTextureMaterial = (VideoTextureMaterial) material.getMainMaterial();
                if (i % 2 != 0) {
                    videoTextureMaterial.setAnimType(VideoAnimBuilderType.ZOOM_MIN);
                } else {
                    videoTextureMaterial.setAnimType(VideoAnimBuilderType.OUT_MIN);
                }
            }
        }
    }

    public void syncMuteStatus() {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial material = videoLayer.getChild(i);
            AudioSource source = getAudioFromMaterial(material);
            if (source != null) {
                source.setMute(isMute);
            }
        }
    }

    public void updateTimeFormat() {
        // Projects longer than 3600 seconds get an hour field; otherwise minutes and seconds only.
        // A new formatter is built on every call.
        long durationSec = rootMaterial.getDuration() / 1000;
        if (durationSec > 60 * 60) {
            formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        } else {
            formatter = new SimpleDateFormat("mm:ss", Locale.US);
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public RenderManager.RenderOptions getExportRenderOptions(int maxSize, final int imageMaxSize, int RenderBaseTextureTargetSize) {
        //inputMediaSize为输入媒体资源（图片和视频）数量
        int RenderTextureTargetSize = RenderBaseTextureTargetSize;
        // Only the per-image cap uses the reduced size. With 14 or more media it is divided by 5,
        // down to halving at 4 to 7, and fewer than 4 keeps it whole. Example: base 1584 with 9
        // media gives 528, and the cap is min(1056, imageMaxSize).
        if (inputMediaSize >= 14) {
            RenderTextureTargetSize = (int) (RenderTextureTargetSize / 5f);
        } else if (inputMediaSize >= 11) {
            RenderTextureTargetSize = (int) (RenderTextureTargetSize / 4f);
        } else if (inputMediaSize >= 8) {
            RenderTextureTargetSize = (int) (RenderTextureTargetSize / 3f);
        } else if (inputMediaSize >= 4) {
            RenderTextureTargetSize = (int) (RenderTextureTargetSize / 2f);
        }

        // Render levels and the base texture use the unreduced base size, so media count changes
        // only how large each image may be.
        final int[] renderTargetLevels = getTextureSizes(RenderBaseTextureTargetSize);
        final int[] mediaTargetLevels = getTextureSizes(imageMaxSize);
        final int finalMaxSpaceImageMediaSize = Math.min(RenderTextureTargetSize * 2, imageMaxSize);//最怕图片多了，给了图片所需要纹理大小，结果图片很多，结果太占内存了。
        final int finalRenderTargetSize = RenderBaseTextureTargetSize;
        return new RenderManager.RenderOptions() {

            @Override
            public void getMediaRenderTextureSize(String location, final Point size) {
                stepRenderSize(size, finalMaxSpaceImageMediaSize);
                int sizeMin = matchingTexSize(size, mediaTargetLevels);
                size.x = sizeMin;
                size.y = sizeMin;
            }

            @Override
            public void getCanvasRenderTextureSize(final Point size) {

                int newSize = matchingTexSize(size, renderTargetLevels);
                size.y = newSize;
                size.x = newSize;
            }

            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(finalRenderTargetSize, finalRenderTargetSize);
            }

            // Uses the same nearest-level walk as in getRenderOptions. Ties pick the smaller
            // level, and an empty array returns the base size.
            public int matchingTexSize(Point size, int[] texLevels) {
                if (texLevels == null || texLevels.length == 0) {
                    return finalRenderTargetSize;
                }

                int maxS = Math.max(size.x, size.y);
                float lastSize = finalRenderTargetSize;
                int bestDiff = Integer.MAX_VALUE;

                for (int i = 0; i < texLevels.length; i++) {
                    int curLevel = texLevels[i];
                    int diffLevel = Math.abs(curLevel - maxS);

                    if (diffLevel > bestDiff) {
                        break;
                    } else {
                        bestDiff = diffLevel;
                        lastSize = curLevel;
                    }
                }

                return (int) lastSize;
            }
        };
    }
}

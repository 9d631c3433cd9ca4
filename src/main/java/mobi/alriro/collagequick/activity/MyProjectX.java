/*
 * Holds a collage editing project as a material tree: a video layer carrying the collage layout
 * sits under the root, and a lace border sits on the root beside it. Observers on the root, the
 * video layer and the layout turn structural changes into MATERIAL_CHANGE events. A project
 * listener then rebuilds the list of video play sources and recalculates project time. Render
 * texture sizes come from screen size for preview and from output size for export, are limited by
 * free memory, and are snapped to a descending ladder of 16-aligned levels. Settings are saved to
 * and restored from a memento, and event listeners are detached while a restore runs. The class
 * also writes the frame and draft-icon PNG files and manages the watermark, PIP, blur-background
 * and template state.
 */
package mobi.alriro.collagequick.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import mobi.alriro.ffplayerlib.player.AppContext;
import audio.AudioSource;
import billing.BillingController;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;

import factory.LayoutApplier;
import o.TemplateBuilder;
import factory.MediaItemFactory;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;

import media.WaitableMedia;

import actions.MaterialCollector;
import biz.renvania.ffplayerlibx.materials.utils.MaterialUtils;

import mobi.alriro.lib.collage.utils.ScaleConfig;

import textrenderer.AnimTextStyleRenderer;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;

import app.material.BgMaterial;
import app.material.BlendMaterial;
import app.material.PipMaterial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.materials.template.FadeBuilder;
import mobi.alriro.collagequick.materials.template.FadeOrderBuilder;
import mobi.alriro.collagequick.materials.template.FadeRandomBuilder;
import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.collagequick.materials.template.LayoutTemplateBuilder;
import mobi.alriro.collagequick.materials.template.OrderBuilder;
import mobi.alriro.collagequick.materials.template.RandomBuilder;
import mobi.alriro.collagequick.materials.template.ZoomBuilder;
import mobi.alriro.collagequick.materials.template.ZoomOrderBuilder;
import mobi.alriro.collagequick.materials.template.ZoomRandomBuilder;
import mobi.alriro.collagequick.mementos.MyProjectMeo;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.resource.FrameImageManager;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.LaceBorderRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.FeatureEventFlags;

/**
 * 工程
 */
public class MyProjectX extends BaseProjectX {
    /**
     * clearWaterMaterial recognises watermark materials by comparing each root material's media
     * path with this string.
     */
    public static final String watermarkAssetPath = "watermarks/ic_grid_logo.png";

    protected boolean isSetBg = false;
    /** 项目的时长信息 */
    private ProjectTime projectTime;

    /** 工程时间 格式化 */
    protected SimpleDateFormat formatter;

    /**
     * Pushed onto the audio source of each direct child of the video layer by syncMuteStatus, and
     * round-tripped through the memento.
     */
    private boolean isMute;

    // 空间数量
    private int inputSpaceSize;

    /**
     * Gson JSON of the current CollageUse, refreshed by the draft listener right before each draft
     * save and carried through the memento.
     */
    private String collageUseJsonStr;

    /**
     * Path of the latest draft thumbnail; saveDraftScreenshot deletes the file it names before
     * writing a new one, and moves it to the new file only after a successful write.
     */
    private String draftIconPath;

    private int draftCount;

    // 照片数量
    private int imageNumber;

    // 模板
    private int templateNumber;
    // 杂志
    private int magazineNumber = -1;

    // 滤镜类型
    private GPUFilterType filterSelectedType = GPUFilterType.NOFILTER;
    // 效果
    private GPUFilterType effectSelectedType = GPUFilterType.NOFILTER;

    public BgMaterial getAllBgWrapper() {
        return allBgWrapper;
    }

    public void setAllBgWrapper(BgMaterial allBgWrapper) {
        this.allBgWrapper = allBgWrapper;
    }

    protected BgMaterial allBgWrapper;

    // 滤镜进度
    private int filterProgress = 1000;
    // 效果进度
    private int effectProgress = 1000;

    /**
     * Queried by the draft listener on every SAVE_TO_DRAFT; when it is null or returns null, the
     * JSON stored earlier is saved unchanged.
     */
    public GetNowCollageUseCallback getNowCollageUseCallback;

    /**
     * Handed to ProjectDraftXHolder.SaveMementosToDraft on each draft save.
     */
    private ProjectDraftXHolder.DraftOperateListener draftOperateListener;

    /**
     * Space border color, texture and width are plain settings here: they are read back through
     * getters and round-tripped through the memento.
     */
    private int spaceBorderColor = 0;
    private String spaceBorderTexture;
    private float spaceBorderWidth = 100;

    /**
     * Built once with the app context; its feature flags are stored in and restored from the
     * memento, and pushFrameEvent records frame usage on it.
     */
    private final EventRecorder eventRecorder = new EventRecorder(AppContext.context);

    public String getDraftIconPath() {
        return draftIconPath;
    }

    private String bgTilePath;

    /**
     * Absolute path of the PNG written by createFrameMaterialFromBitmap, or null when there is
     * none or the write failed; delFrameFile deletes the file and clears it.
     */
    private String framePath;

    /**
     * Told which frame resource a memento restore settled on, with null when the saved project has
     * no frame name.
     */
    private FrameRestoreChangeListener frameRestoreChangeListener;

    /**
     * Only its name goes into the memento; a restore looks that name up in FrameImageManager.
     */
    private FrameImageRes frameImageViewRes;

    private BackgroundRes backgroundRes;
    /**
     * Replaced by a BlurImageRes named bg_blur whenever setBlurBackground runs.
     */
    private BgImageRes bgRes;

    private SpaceMaterial rplaceSpaceMaterial;


    /**
     * Treats the total of video and image items as the space count for preview sizing; a total of
     * zero or less leaves the current render options in place.
     */
    public void resetRenderSize(int videoSize, int imageSize){
        int allSize = videoSize + imageSize;
        if(allSize <= 0){
            return;
        }
        setPreviewRenderOptions(allSize);
    }


    /**
     * Export sizing: a visitor over the whole tree finds the largest child count of any layout
     * material, starting from 1. Free memory in MB then decides how far the two sizes move from
     * the output's short side toward its long side.
     */
    @Override
    public RenderManager.RenderOptions getExportRenderOptions(VideoExporter videoExporter) {
        int spaceSize = 1;
        // inputSpaceSize is a field so the anonymous visitor can raise it; the value found here is
        // also what onCreateMemento saves.
        inputSpaceSize = spaceSize;

        // 统计布局中最多的空间数量
        MaterialVisitor materialVisitor = new MaterialVisitor() {
            @Override
            public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
                super.onLayoutMaterial(layoutMaterial);
                if (layoutMaterial.getChildSize() > inputSpaceSize) {
                    inputSpaceSize = layoutMaterial.getChildSize();
                }
            }
        };
        materialVisitor.setVisitTime(new PlayTime(-1L));
        getRootMaterial().acceptAction(materialVisitor);

        int outWidth = videoExporter.getOutImageWidth();
        int outHeight = videoExporter.getOutImageHeight();

        int minRenderSize = Math.min(outWidth, outHeight);

        int maxMinSize = 0;
        int maxXYSize = 0;

        float disRenderWidthSize = Math.abs(outWidth - outHeight); // 宽和高的尺寸差

        // For a 1080x1920 output with 400 MB free (the middle tier), the side gap is 840, so
        // maxMinSize = 1080 + 504 = 1584 and maxXYSize = 1080 + 546 = 1626. Above 700 MB both stay
        // at the long side, 1920.
        long maxAvailRam = getAvailRam();

        // getAvailRam reports whole megabytes, so these tiers are 320, 500 and 700 MB; at most one
        // of the three flags can be true.
        boolean isLowRam = maxAvailRam <= 320;
        boolean isMidRam = 320 < maxAvailRam && maxAvailRam <= 500;
        boolean isUpperMidRam = 500 < maxAvailRam && maxAvailRam <= 700;

        maxMinSize = Math.max(outWidth, outHeight);
        maxXYSize = Math.max(outWidth, outHeight);

        if (isLowRam) {
            maxMinSize = (int) (minRenderSize + disRenderWidthSize * 0.5f);
            maxXYSize = (int) (minRenderSize + disRenderWidthSize * 0.55f);
        }

        if (isMidRam) {
            maxMinSize = (int) (minRenderSize + disRenderWidthSize * 0.6f);
            maxXYSize = (int) (minRenderSize + disRenderWidthSize * 0.65f);
        }

        if (isUpperMidRam) {
            maxMinSize = (int) (minRenderSize + disRenderWidthSize * 0.75f);
            maxXYSize = (int) (minRenderSize + disRenderWidthSize * 0.8f);
        }

        // maxXYSize becomes maxOuterSize, the media limit, and maxMinSize becomes
        // renderTextureSize, the canvas size.
        return getExportRenderOptions(inputSpaceSize, maxXYSize, maxMinSize);
    }

    @Override
    public boolean isOutVideoProject(){
        // Delegates to projectTime, which the project listener recalculates after each media
        // change.
        return projectTime.getProjectType() == ProjectTime.ProjectOutType.VIDEO;
    }

    /**
     * 获取导出时的渲染参数
     */
    @Override
    public RenderManager.RenderOptions getExportRenderOptions(int spaceCount, int maxOuterSize, int renderTextureSize) {
        float spaceSize = spaceCount;   //空间总个数

        int spaceRenderSize;
        // More spaces give a smaller per-space render size. 14 or more take a fifth of
        // renderTextureSize, 11 to 13 a quarter, 8 to 10 a third, 4 to 7 a half, and fewer than 4
        // the full size. With 1584 and 9 spaces, spaceRenderSize is 528 and media are capped at
        // min(1056, maxOuterSize).
        if (spaceSize >= 14) {
            spaceRenderSize = (int) (renderTextureSize / 5f);
        } else if (spaceSize >= 11) {
            spaceRenderSize = (int) (renderTextureSize / 4f);
        } else if (spaceSize >= 8) {
            spaceRenderSize = (int) (renderTextureSize / 3f);
        } else if (spaceSize >= 4) {
            spaceRenderSize = (int) (renderTextureSize / 2f);
        } else {
            spaceRenderSize = renderTextureSize;
        }

        // 空间内媒体的最大边长
        final int finalMaxSpaceImageMediaSize = Math.min(spaceRenderSize * 2, maxOuterSize);
        // Image and video media share the same cap here: twice the per-space size, but never above
        // maxOuterSize.
        final int finalMaxSpaceVideoMediaSize = Math.min(spaceRenderSize * 2, maxOuterSize);

        // Two ladders: canvas textures snap to levels derived from renderTextureSize, and media
        // textures snap to levels derived from maxOuterSize.
        final int[] renderTargetLevels = getTextureSizes(renderTextureSize);
        final int[] mediaTargetLevels = getTextureSizes(maxOuterSize);

        final int finalRenderTextureSize = renderTextureSize;
        return new RenderManager.RenderOptions() {
            // Only paths registered through addSpaceImagePath or addSpaceVideoPath are first
            // shrunk to the space cap. Every path is then snapped to the media ladder and made
            // square, so size comes back as texSize x texSize.
            @Override
            public void getMediaRenderTextureSize(String path, Point size) {
                // 比较长边的尺寸
                if (spaceImagePaths.contains(path)) {
                    stepRenderSize(size, finalMaxSpaceImageMediaSize);
                }
                // A path in both lists is shrunk by both caps in turn; the second call only
                // changes the size if its cap is smaller.
                if (spaceVideoPaths.contains(path)) {
                    stepRenderSize(size, finalMaxSpaceVideoMediaSize);
                }
                int texSize = matchingTexSize(size, mediaTargetLevels);

                size.y = size.x = texSize;
            }

            @Override
            public void getCanvasRenderTextureSize(Point size) {
                int texSize = matchingTexSize(size, renderTargetLevels);
                size.y = size.x = texSize;
            }

            // Export reports the renderTextureSize it was given, since nothing in this builder
            // reduces it.
            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(finalRenderTextureSize, finalRenderTextureSize);
            }

            // Walks the ladder from largest to smallest while the distance to the long side keeps
            // shrinking, and returns the last level before the distance grows. For 1000 the ladder
            // is 1000, 896, 800, 704, 608, 496, 400, 304, 256, 208, 144. A long side of 650 gives
            // distances 350, 246, 150, 54, 42, 154, so 608 is returned.
            public int matchingTexSize(Point size, int[] targetLevels) {
                if (targetLevels == null || targetLevels.length == 0) {
                    return finalRenderTextureSize; //默认
                }

                float longMargin = Math.max(size.x, size.y); // 长边边长

                int min_level = targetLevels[targetLevels.length - 1]; // 长度级别(从大到小)

                int preLevel = targetLevels[0];

                int last_level_dif = Integer.MAX_VALUE;
                for (int level : targetLevels) {
                    int dif = (int) Math.abs(level - longMargin); //边长和每个级别的值的差距
                    // Equal distances do not stop the walk, so a tie goes to the smaller level. A
                    // long side above the top level returns the top level at the second step, and
                    // one below the bottom level runs off the end and gets min_level.
                    if (dif > last_level_dif) {
                        return preLevel; // 返回差距最小的一个级别的
                    }
                    last_level_dif = dif;
                    preLevel = level;
                }
                return min_level; //默认
            }

        };

    }


    /**
     * Scales the point down in place, keeping the aspect ratio, only when its long side exceeds
     * the target; smaller sizes are never enlarged. 4000x3000 with target 1000 uses scale 0.25 and
     * becomes 1000x750, and the int compound assignments truncate any fraction.
     */
    private void stepRenderSize(Point size, int targetLongSize) {
        int longPixels = Math.max(size.x, size.y);

        if (longPixels > targetLongSize) {
            float scale = targetLongSize / (float) longPixels;
            size.x *= scale;
            size.y *= scale;
        }
    }

    /**
     * Builds an 11-entry ladder in descending order: the size itself, unaligned, then 90% down to
     * 15% of it, each rounded to a multiple of 16. matchingTexSize relies on this largest-first
     * order.
     */
    public int[] getTextureSizes(int size) {

        return new int[]{size, align16(size * 0.9f),
                align16(size * 0.8f), align16(size * 0.7f),
                align16(size * 0.6f), align16(size * 0.5f),
                align16(size * 0.4f), align16(size * 0.3f),
                align16(size * 0.25f),align16(size * 0.2f),
                align16(size * 0.15f)
                };
    }

    /**
     * Rounds to the nearest multiple of 16 when the value is not already one. 900 becomes 896
     * because 56.25 rounds to 56, and 600 becomes 608 because 37.5 rounds up to 38. Exact
     * multiples such as 800 pass through the int cast unchanged.
     */
    private int align16(float size) {
        int sizeInt = (int) size;
        if (size % 16 > 0) {
            return Math.round(size / 16f) * 16;
        }
        return sizeInt;
    }

    /**
     * Derives preview sizes from the screen. Both limits start at the short side and add a share
     * of the side difference that depends on device class, checked as fold, then phone, then
     * tablet. A 1080x2400 phone gives 1080 + 1122 = 2202 and 2400, and both are clamped to 2048.
     */
    public void setPreviewRenderOptions(int spaceCount) {
        // Returning early here also keeps getRenderOptions from splitting maxOuterSize across zero
        // spaces.
        if(spaceCount <= 0){
            return;
        }
        int spaceSize = spaceCount; // 空间总个数

        int w = DensityUtils.getWidth(AppContext.context);
        int h = DensityUtils.getHeight(AppContext.context);

        int min = Math.min(w, h);
        float plus = Math.abs(w - h);

        int maxXYSize;

        int maxOuterSize;

        if (AppContext.isFold) {
            maxXYSize = (int) (min + plus * 0.45f);
            maxOuterSize = (int) (min + plus * 0.55f);
        } else {
            if (!AppContext.isTablet) {
                maxXYSize = (int) (min + plus * 0.85f);
                maxOuterSize = (int) (min + plus);
            } else {
                maxXYSize = (int) (min + plus * 0.55f);
                maxOuterSize = (int) (min + plus * 0.65f);
            }
        }

        if (maxXYSize > 2048) {
            maxXYSize = 2048;
        }

        if (maxOuterSize > 2048) {
            maxOuterSize = 2048;
        }

        // maxXYSize is passed as renderTextureSize and maxOuterSize as the media limit;
        // getRenderOptions may shrink both further to fit the memory budget.
        RenderManager.getInstance().setRenderOptions(getRenderOptions(spaceSize, maxOuterSize, maxXYSize));
    }

    /**
     * Estimates megabytes for (2 x spaces + 3) buffers of width x height at 3 bytes per pixel. 4
     * spaces at 1000x1000 give 11 x 3,000,000 bytes, about 31.5 MB.
     */
    public double testPoolMemSize(int spaceSize, int width, int height) {
        return ((spaceSize * 2.0) + 3) * width * height * 3 / 1024.0 / 1024.0;
    }

    /**
     * Returns ActivityManager's free system memory converted from bytes to whole megabytes, which
     * the export RAM tiers and the preview memory budget compare against.
     */
    @Override
    public long getAvailRam() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / 1024 / 1024;
    }

    /**
     * 获取预览时的渲染参数，按可用内存限制渲染尺寸
     *
     * @return
     */
    public RenderManager.RenderOptions getRenderOptions(int spaceCount, int maxOuterSize, int renderTextureSize) {
        long maxAvailRam = getAvailRam();

        final int baseRenderTextureSize = renderTextureSize;

        // The estimate assumes 5 RGBA textures per space plus 3 more, each renderTextureSize
        // squared at 4 bytes. With 4 spaces at 2048 that is 23 x 16 MB = 368 MB. With 500 MB free
        // the budget is 300 MB, so the size is solved back from the budget: sqrt(300 MB / 92) is
        // about 1849, and maxOuterSize becomes 2033.
        double needMemSize = (5.0 * spaceCount + 3) * renderTextureSize * renderTextureSize * 4 / 1024.0 / 1024.0;
        long maxUseMem = (long) (maxAvailRam * 0.6);

        if (needMemSize > maxUseMem) {

            renderTextureSize = (int) Math.sqrt((maxUseMem * 1024.0 * 1024) / ((5L * spaceCount + 3) * 4));
            maxOuterSize = (int) (renderTextureSize * 1.1f);
        }

        final int[] targetLevels = getTextureSizes(renderTextureSize);
        final int[] mediaTargetLevels = getTextureSizes(maxOuterSize);
        int finalRenderTextureSize = renderTextureSize; //防止下面报final错误

        // The per-space media side assumes the spaces split the outer square's area evenly. 2048
        // over 4 spaces gives 1024, so images are capped at 1536 and videos at round(1433.6) =
        // 1434, neither above maxOuterSize.
        double singleSpaceRenderTextureSize = Math.sqrt(maxOuterSize * maxOuterSize / (double) spaceCount);

        final int finalMaxSpaceImageMediaSize = Math.min((int) Math.round(singleSpaceRenderTextureSize * 1.5f), maxOuterSize);
        final int finalMaxSpaceVideoMediaSize = Math.min((int) Math.round(singleSpaceRenderTextureSize * 1.4f), maxOuterSize);

        // Same snapping as the export options; only the caps, the ladders and the reported base
        // size differ.
        return new RenderManager.RenderOptions() {
            @Override
            public void getMediaRenderTextureSize(String path, Point size) {
                // 比较长边的尺寸
                if (spaceImagePaths.contains(path)) {
                    stepRenderSize(size, finalMaxSpaceImageMediaSize);
                }
                if (spaceVideoPaths.contains(path)) {
                    stepRenderSize(size, finalMaxSpaceVideoMediaSize);
                }
                int texSize = matchingTexSize(size, mediaTargetLevels);
                size.y = size.x = texSize;
            }

            @Override
            public void getCanvasRenderTextureSize(Point size) {
                int texSize = matchingTexSize(size, targetLevels);
                size.y = size.x = texSize;
            }

            @Override
            public Point getBaseRenderTextureSize() {
                // Reports the size from before any memory reduction, while the canvas ladder and
                // matchingTexSize's fallback use the possibly reduced size.
                return new Point(baseRenderTextureSize, baseRenderTextureSize);
            }

            public int matchingTexSize(Point size, int[] targetLevels) {
                if (targetLevels == null || targetLevels.length == 0) {
                    return finalRenderTextureSize; //默认
                }

                float longMargin = Math.max(size.x, size.y); // 长边边长

                int min_level = targetLevels[targetLevels.length - 1]; // 长度级别(从大到小)

                int preLevel = targetLevels[0];

                int last_level_dif = Integer.MAX_VALUE;
                for (int level : targetLevels) {
                    int dif = (int) Math.abs(level - longMargin); //边长和每个级别的值的差距
                    if (dif > last_level_dif) {
                        return preLevel; // 返回差距最小的一个级别的
                    }
                    last_level_dif = dif;
                    preLevel = level;
                }
                return min_level; //默认
            }

        };

    }

    /**
     * When true, setLaceBorder leaves the layout padding alone instead of resetting it or deriving
     * it from the lace resource.
     */
    protected boolean isAdjustMargin = false;
    /**
     * Attached to the video layer by iniVideoLayer. A timing change on the layer copies its end
     * time onto the root, and count changes become MATERIAL_CHANGE events. Unlike the root
     * observer, it does not check ignoreAutoNotifyChange.
     */
    private final MaterialObserver notifyObserver = (material, change) -> {
        if (change == MaterialChange.TIMING_CHANGE) {
            // 修改根节点的时间
            rootMaterial.setEndTime(material.getEndTime());
        }
        // 需要请求渲染刷新
        if (change == MaterialChange.CHILD_COUNT_CHANGE) {
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
        }
        if (change == MaterialChange.MATERIALS_COUNT_CHANGE) {
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
        }
    };

    /**
     * While true, the root observer still keeps the lace sized but skips its count and timing
     * reactions; clearWaterMaterial and the delayed part of setBlurBackground set it around their
     * deletions.
     */
    private boolean ignoreAutoNotifyChange;

    private MyLayoutMaterial layoutMaterial;

    protected VideoLayerMaterial videoLayer;

    /**
     * Set by the root and layout observers; the project listener rebuilds playSources only when a
     * MATERIAL_CHANGE arrives with this set, and then clears it.
     */
    private boolean isLayoutMediaChanged;

    private MediaChangeListener mediaChangeListener;
    private LaceMaterial laceMaterial;
    private LaceBorderRes selectLaceRes;

    /**
     * The project listener replaces this list as a whole rather than editing it, so loops in
     * waitPlaySources and isSyncedPlayTime work on one complete list.
     */
    private List<DecodedMedia> playSources = new ArrayList<>();
    /**
     * Paths registered here get the per-space size caps in both render option builders; all other
     * media are only snapped to the ladder.
     */
    private List<String> spaceImagePaths = new ArrayList<>();
    private List<String> spaceVideoPaths = new ArrayList<>();


    /**
     * Only marks that the layout's children changed; the MATERIAL_CHANGE event itself comes from
     * the other observers.
     */
    private final MaterialObserver layoutMediaChangedObserver = (material, change) -> {
        if (change == MaterialChange.CHILD_COUNT_CHANGE) {
            isLayoutMediaChanged = true;
        }
    };
    /**
     * True between waitPlaySources and unWaitPlaySources; isSyncedPlayTime reports synced for that
     * whole span.
     */
    private boolean isWaitAtFFSource;
    private long originatorMark;

    public int getMagazineNumber() {
        return magazineNumber;
    }

    public GPUFilterType getFilterSelectedType() {
        return filterSelectedType;
    }

    public void setFilterSelectedType(GPUFilterType filterSelectedType) {
        this.filterSelectedType = filterSelectedType;
    }

    public int getFilterProgress() {
        return filterProgress;
    }

    public void setFilterProgress(int filterProgress) {
        this.filterProgress = filterProgress;
    }

    public GPUFilterType getEffectSelectedType() {
        return effectSelectedType;
    }

    public void setEffectSelectedType(GPUFilterType effectSelectedType) {
        this.effectSelectedType = effectSelectedType;
    }

    public int getEffectProgress() {
        return effectProgress;
    }

    public void setEffectProgress(int effectProgress) {
        this.effectProgress = effectProgress;
    }

    public int getScratchOutCount() {
        return scratchOutCount;
    }

    public void setScratchOutCount(int scratchOutCount) {
        this.scratchOutCount = scratchOutCount;
    }

    /**
     * Starts at 1 and is round-tripped through the memento.
     */
    private int scratchOutCount = 1;

    public int getSpaceBorderColor() {
        return spaceBorderColor;
    }

    public void setSpaceBorderColor(int spaceBorderColor) {
        this.spaceBorderColor = spaceBorderColor;
    }

    public String getSpaceBorderTexture() {
        return spaceBorderTexture;
    }

    public void setSpaceBorderTexture(String spaceBorderTexture) {
        this.spaceBorderTexture = spaceBorderTexture;
    }

    public float getSpaceBorderWidth() {
        return spaceBorderWidth;
    }

    public void setSpaceBorderWidth(float spaceBorderWidth) {
        this.spaceBorderWidth = spaceBorderWidth;
    }

    public void setDraftOperateListener(ProjectDraftXHolder.DraftOperateListener draftOperateListener) {
        this.draftOperateListener = draftOperateListener;
    }

    public void setGetNowCollageUseCallback(GetNowCollageUseCallback getNowCollageUseCallback) {
        this.getNowCollageUseCallback = getNowCollageUseCallback;
    }

    public boolean isAdjustMargin() {
        return isAdjustMargin;
    }

    public void setAdjustMargin(boolean isAdjustMargin) {
        this.isAdjustMargin = isAdjustMargin;
    }

    public boolean isSetBg() {
        return isSetBg;
    }

    public void setSetBg(boolean isSetBg) {
        this.isSetBg = isSetBg;
    }

    public String getCollageUseJsonStr() {
        return collageUseJsonStr;
    }

    public void setCollageUseJsonStr(String collageUseJsonStr) {
        this.collageUseJsonStr = collageUseJsonStr;
    }

    /**
     * Builds root, then video layer, then layout, and attaches the video layer observers. It adds
     * the lace to the root after the video layer, installs the root observer, the time formatter,
     * the media searcher and both project listeners, and sets the global bitmap loader.
     */
    public MyProjectX() {
        super();

        // 添加视频层
        videoLayer = new VideoLayerMaterial();
        rootMaterial.addChild(videoLayer);

        // 增加拼图布局的材料
        layoutMaterial = new MyLayoutMaterial();
        videoLayer.addChild(layoutMaterial);

        iniVideoLayer();

        // 花边材料
        laceMaterial = new LaceMaterial();
        laceMaterial.setInfinite(true);
        rootMaterial.addChild(laceMaterial);

        // On every shape change the lace is resized to the root's interior, even while
        // notifications are suppressed; only the count and timing reactions below are gated by
        // ignoreAutoNotifyChange.
        rootMaterial.addObserver((material, change) -> {
            if (change == MaterialChange.SHAPE_CHANGE) {
                laceMaterial.getShape().setSize(material.getInteriorWidth(), material.getInteriorHeight());
                laceMaterial.notifyUpdateShape();
            }

            if (ignoreAutoNotifyChange) return;

            // 需要请求渲染刷新
            if (change == MaterialChange.CHILD_COUNT_CHANGE) {

                isLayoutMediaChanged = true;

                // A change in direct children can add or remove PIP materials, so the PIP list is
                // diffed before the MATERIAL_CHANGE goes out.
                restPIPMaterialList();

                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);

            }

            if (change == MaterialChange.MATERIALS_COUNT_CHANGE) {
                isLayoutMediaChanged = true;
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
            if (change == MaterialChange.TIMING_CHANGE) {
                // A timing change re-aligns every known PIP to the new root end time.
                alignmentPipTotalTime(pipWrapperList);
            }
        });

        // The GMT zone keeps the formatter from adding a local offset, so a millisecond count
        // prints as elapsed time; updateTimeFormat may later switch the pattern to mm:ss.
        formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        mediaSearcher = new MaterialCollector();

        addProjectListener();

        projectTime = new LayoutProjectTime(this);
        // Switching to PHOTO resets text animations on a DisposeTack. Switching to VIDEO while a
        // PNG background is set replaces the background with the C34 entry from BgImageManager,
        // using a main-looper handler.
        projectTime.setOutTypeChangeListener(type -> {
            if (type == ProjectTime.ProjectOutType.PHOTO) {
                // The DisposeTack is created on first use and shared by both branches.
                if (clearTextAnimTack == null) {
                    clearTextAnimTack = new DisposeTack();
                }
                clearTextAnimTack.execute(() -> {
                    clearAllTextAnim();
                    notifyProjectEvent(ProjectEvent.REQUEST_RENDER);
                });
            }

            if (type == ProjectTime.ProjectOutType.VIDEO) {
                if (isPngBackground()) {

                    if (clearTextAnimTack == null) {
                        clearTextAnimTack = new DisposeTack();
                    }
                    clearTextAnimTack.execute(() -> {
                        setBackground(BgImageManager.getInstance(AppContext.context).getRes("C34"), new Handler(AppContext.context.getMainLooper()));
                    });

                }
            }
        });

        // 同步加载位图
        final RequestBuilder bitmapRequest = (RequestBuilder) com.bumptech.glide.Glide.with(AppContext.context).asBitmap().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true);

        // Installed globally on AppContext. It is a synchronous Glide load that skips the memory
        // cache, resizes to the requested width and height, and blocks the calling thread until
        // done. It returns null if the load fails or is interrupted.
        AppContext.bitmapLoader = (path, width, height) -> {
            try {
                return (Bitmap) ((RequestBuilder) bitmapRequest.override(width, height))
                        .load(path)
                        .submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        };

        // Registered after addProjectListener; resetProjectEvent re-adds the same two listeners in
        // the same order.
        addProjectDraftListener();
    }

    private DisposeTack clearTextAnimTack;

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public BgImageRes getBgRes() {
        return bgRes;
    }


    /**
     * Adds the current frameMaterial as a root child. It does nothing before
     * createFrameMaterialFromBitmap has produced one, or after delFrameMaterial.
     */
    public void addNowFrameMaterial() {
        if (frameMaterial != null) {
            this.rootMaterial.addChild(frameMaterial); //添加具体边框
        }
    }

    /**
     * Checks only direct root children whose main material is text with an AnimTextStyleRenderer.
     * Each is reset to DefaultAnimText over the text's full duration and its style is updated
     * under lock. Returns true when at least one was reset, including ones already on the default.
     */
    public boolean clearAllTextAnim() {
        boolean isChange = false;
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial material = rootMaterial.getChild(i);
            if (material.getMainMaterial() instanceof TextMaterial) {
                TextMaterial textMaterial = (TextMaterial) material.getMainMaterial();
                Object textStyle = textMaterial.getStyleRenderer();
                if (textStyle instanceof AnimTextStyleRenderer) {
                    AnimTextStyleRenderer animTextStyle = (AnimTextStyleRenderer) textStyle;
                    animTextStyle.setAnimClass(DefaultAnimText.class);
                    animTextStyle.setDuration(textMaterial.getDuration());
                    textMaterial.updateStyleLocked();
                    isChange = true;
                }
            }
        }
        return isChange;
    }


    /**
     * 获取分钟和秒钟
     *
     * @param millis
     * @return
     */
    public String msConvertedMin(double millis) {
        // millis is in milliseconds. With "mm:ss", 83000 becomes "01:23".
        return formatter.format(millis);
    }

    /**
     * Chooses the pattern from the root duration in whole seconds. 3,700,000 ms is 3700 s, above
     * 3600, so hours are shown, while 120,000 ms gives mm:ss. The zone is set again because each
     * branch makes a new formatter.
     */
    public void updateTimeFormat() {
        if (rootMaterial.getDuration() / 1000L > 3600L) {
            formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        } else {
            formatter = new SimpleDateFormat("mm:ss", Locale.US);
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public EventRecorder getEventRecorder() {
        return eventRecorder;
    }

    public interface OutTypeChangeListener {
        void onChange(ProjectTime.ProjectOutType type);
    }

    /**
     * On a MATERIAL_CHANGE that follows a media change, searches the whole tree with a search time
     * of -1 and keeps the decoded media of video parts. It then swaps them in as playSources,
     * recalculates project time, clears the flag and tells mediaChangeListener. Image parts and
     * video parts without DecodedMedia data are skipped.
     */
    private void addProjectListener() {
        addProjectEventListener((projectX, event) -> {
            if (event == ProjectEvent.MATERIAL_CHANGE && isLayoutMediaChanged) {
                // 收集所有视频播放源
                List<DecodedMedia> playSources = new ArrayList<>();
                mediaSearcher.setSearchTime(new PlayTime(-1L));
                rootMaterial.acceptAction(mediaSearcher);
                List<MediaPart> mediaParts = mediaSearcher.getMediaParts();
                for (MediaPart mediaPart : mediaParts) {
                    if (mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                        if (mediaPart.getMediaData() instanceof DecodedMedia) {
                            playSources.add((DecodedMedia) mediaPart.getMediaData());
                        }
                    }
                }

                this.playSources = playSources;

                projectTime.updateProjectTime();

                isLayoutMediaChanged = false;

                if (mediaChangeListener != null) {
                    mediaChangeListener.onChange();
                }
            }
        });
    }

    /**
     * Attaches notifyObserver and layoutMediaChangedObserver at most once each, checked by
     * identity, so it can run again after a restore swaps in new layer objects. If notifyObserver
     * is already on the layer, the layout check is skipped.
     */
    private void iniVideoLayer() {
        boolean isNotify = true;
        for (int i = 0; i < videoLayer.getObserverCount(); i++) {
            MaterialObserver materialObserver = videoLayer.getObserver(i);
            if (materialObserver == notifyObserver) {
                isNotify = false;
                break;
            }
        }
        if (isNotify) {
            videoLayer.addObserver(notifyObserver);

            boolean isLayoutMediaChangedObserver = true;

            for (int i = 0; i < layoutMaterial.getObserverCount(); i++) {
                MaterialObserver materialObserver = layoutMaterial.getObserver(i);
                if (materialObserver == layoutMediaChangedObserver) {
                    isLayoutMediaChangedObserver = false;
                    break;
                }
            }
            if (isLayoutMediaChangedObserver) {
                layoutMaterial.addObserver(layoutMediaChangedObserver);
            }
        }
    }

    /**
     * Maps each template type to its builder; the two zoom families take a flag that is true for
     * the ZOOM_IN variants. Any other type gives null, which callers treat as having no builder to
     * apply or revert.
     */
    private TemplateBuilder getLayoutBuilderFromType(LayoutTemplate.TemplateType type, MyLayoutMaterial material) {
        LayoutTemplateBuilder builder = null;
        if (type == LayoutTemplate.TemplateType.ORDER) {
            builder = new OrderBuilder(material);
        }
        if (type == LayoutTemplate.TemplateType.FADE) {
            builder = new FadeBuilder(material);
        }
        if (type == LayoutTemplate.TemplateType.FADE_ORDER) {
            builder = new FadeOrderBuilder(material);
        }
        if (type == LayoutTemplate.TemplateType.RANDOM_ORDER) {
            builder = new RandomBuilder(material);
        }
        if (type == LayoutTemplate.TemplateType.FADE_RANDOM) {
            builder = new FadeRandomBuilder(material);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM) {
            builder = new ZoomBuilder(material, false);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM_ORDER) {
            builder = new ZoomOrderBuilder(material, false);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM_IN) {
            builder = new ZoomBuilder(material, true);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM_IN_ORDER) {
            builder = new ZoomOrderBuilder(material, true);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM_RANDOM) {
            builder = new ZoomRandomBuilder(material, false);
        }
        if (type == LayoutTemplate.TemplateType.ZOOM_IN_RANDOM) {
            builder = new ZoomRandomBuilder(material, true);
        }
        return builder;
    }

    /**
     * 获取拼图的Layout布局
     *
     * @return 返回拼图的Layout布局
     */

    public MyLayoutMaterial getLayoutMaterial() {
        return layoutMaterial;
    }

    @Override
    public VideoLayerMaterial getVideoLayer() {
        return videoLayer;
    }

    /**
     * Returns the first direct child of the video layer whose time range contains the timestamp,
     * or null when none does.
     */
    public BaseMaterial getVideoMaterial(PlayTime playTime) {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial child = videoLayer.getChild(i);
            if (child.contains(playTime.getTimestamp())) {
                return child;
            }
        }
        return null;
    }

    /**
     * 获取工程的时长信息
     *
     * @return 返回工程的时长信息
     */

    @Override
    public ProjectTime getProjectTime() {
        return projectTime;
    }

    /**
     * 是否静音项目
     *
     * @return 用户是否静音了项目
     */

    public boolean isMute() {
        return isMute;
    }

    @Override
    protected void onDestroy() {
        // Leaves ignoreAutoNotifyChange false so the project is not left with its root reactions
        // suppressed.
        enableAutoNotifyChange();

    }

    /**
     * 暂停自动通知工程变化
     */

    @Override
    public void disableAutoNotifyChange() {
        // Affects only the root observer's count and timing reactions; callers pair it with
        // enableAutoNotifyChange.
        ignoreAutoNotifyChange = true;
    }

    @Override
    public void enableAutoNotifyChange() {
        ignoreAutoNotifyChange = false;
    }

    /**
     * pip素材列表通知
     */
    private List<PipMaterial> pipWrapperList = new ArrayList<>();

    /**
     * Diffs the direct root PIP children against the last known list using equals: going from [A,
     * B] to [B, C] gives addList [C] and removeList [A]. Only the added ones get their times
     * aligned before the listener hears both lists.
     */
    public void restPIPMaterialList() {
        List<PipMaterial> pipMaterials = new ArrayList<>();
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child instanceof PipMaterial) {
                pipMaterials.add((PipMaterial) child);
            }
        }
        List<PipMaterial> addList = new ArrayList<>(pipMaterials);
        addList.removeAll(pipWrapperList);
        List<PipMaterial> removeList = new ArrayList<>(pipWrapperList);
        removeList.removeAll(pipMaterials);

        pipWrapperList.clear();
        pipWrapperList.addAll(pipMaterials);
        alignmentPipTotalTime(addList);
        if (pipChangeListener != null) {
            pipChangeListener.onChange(addList, removeList);
        }
    }

    public void alignmentPipTotalTime(List<PipMaterial> addList) {
        // Every PIP starts at 0 and ends at the project end time, or at its video's duration if
        // that is shorter. For a 10000 ms project and a 6000 ms clip, it ends at 6000.
        for (PipMaterial pipMaterial : addList) {
            pipMaterial.setStartTime(0L);
            long endTime = rootMaterial.getEndTime();
            MediaPart mediaPart = pipMaterial.getMediaPart();
            if (mediaPart != null && mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
                MediaData mediaData = mediaPart.getMediaData();
                if (mediaData != null) {
                    endTime = Math.min(mediaData.getDuration(), endTime);
                }
            }
            pipMaterial.setEndTime(endTime);
        }
    }

    public void setPipChangeListener(PIPChangeListener pipChangeListener) {
        this.pipChangeListener = pipChangeListener;
    }

    private PIPChangeListener pipChangeListener;

    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Saved in and restored from the memento; MATERIAL is the value for a new project.
     */
    private TouchMode touchMode = TouchMode.MATERIAL;

    public enum TouchMode {
        LAYOUT,//拼图模式下
        MATERIAL,//自动贴图模式下
        SCRAP, //图片碎裂操作模式下
    }

    public TouchMode getTouchMode() {
        return touchMode;
    }

    public interface PIPChangeListener {
        void onChange(List<PipMaterial> addList, List<PipMaterial> removeList);
    }

    @Override
    public long getDuration() {
        return rootMaterial.getDuration();
    }

    public interface FrameRestoreChangeListener {
        void onChange(FrameImageRes frameImageRes);
    }

    public interface SaveDraftCallback {
        void onSaveDraftComplete(boolean isSuccess, int saveNumberPath);
    }


    public interface GetNowCollageUseCallback {
        CollageActivityX.CollageUse getCollageUse();
    }

    public interface MediaChangeListener {
        void onChange();
    }

    public LaceMaterial getLaceMaterial() {
        return laceMaterial;
    }

    public void setMediaChangeListener(MediaChangeListener mediaChangeListener) {
        this.mediaChangeListener = mediaChangeListener;
    }

    /**
     * Reapplies the last chosen lace for a new canvas ratio; before any lace has been chosen it
     * does nothing.
     */
    public void setLaceBorder(ScaleConfig ratio) {
        LaceBorderRes selectLaceRes = this.selectLaceRes;
        if (selectLaceRes != null) {
            setLaceBorder(selectLaceRes, ratio);
        }
    }

    /**
     * Remembers the resource, then either clears the lace when its path is none, or fills the # in
     * its SVG path with the folder of the closest supported ratio. Unless the margin was adjusted
     * by hand, layout padding is set to 12 for none, or derived from the lace's padding.
     */
    public void setLaceBorder(LaceBorderRes laceBorderRes, ScaleConfig ratio) {
        selectLaceRes = laceBorderRes;
        final String borderPath = laceBorderRes.getBorderSvgPath();

        if ("none".equals(borderPath)) {
            laceMaterial.setLaceBorder(null);

            if (!isAdjustMargin) {
                layoutMaterial.setLayoutPadding(12f);
            }

        } else {

            // 选出与当前比例最接近的花边比例
            ScaleConfig closest = ScaleConfig.SCALE_1_TO_1;
            ScaleConfig[] ratios = {
                    ScaleConfig.SCALE_1_TO_1,
                    ScaleConfig.SCALE_4_TO_3,
                    ScaleConfig.SCALE_4_TO_5,
                    ScaleConfig.SCALE_5_TO_4,
                    ScaleConfig.SCALE_9_TO_16,
                    ScaleConfig.SCALE_16_TO_9,

            };

            // Only a strictly smaller distance replaces the current pick, so on a tie the earlier
            // entry in the array wins, starting with 1:1.
            for (int i = 0; i < ratios.length; i++) {
                ScaleConfig candidate = ratios[i];

                float smallR = Math.abs(closest.scale - ratio.scale);
                float curR = Math.abs(candidate.scale - ratio.scale);
                if (smallR > curR) {
                    closest = candidate;
                }
            }

            String dir = "1_1";

            // SCALE_1_TO_1 has no case and keeps the default 1_1 folder.
            switch (closest) {


                case SCALE_4_TO_3:
                    dir = "4_3";
                    break;
                case SCALE_4_TO_5:
                    dir = "4_5";
                    break;
                case SCALE_5_TO_4:
                    dir = "5_4";
                    break;
                case SCALE_9_TO_16:
                    dir = "9_16";
                    break;
                case SCALE_16_TO_9:
                    dir = "16_9";
                    break;
            }

            // Every # is replaced, so a path such as lace/#/a.svg under a 16:9 pick becomes
            // lace/16_9/a.svg.
            String nowBorderPath = borderPath.replace("#", dir);

            laceMaterial.setLaceBorder(nowBorderPath);

            if (!isAdjustMargin) {
                // Padding is 90% of the resource value for that folder, times 10. It is scaled by
                // the reciprocal of aspectRatio when that is above 1, and by aspectRatio itself
                // otherwise: padding 2 with aspectRatio 2 gives 2 x 0.9 x 10 x 0.5 = 9.
                float padding = laceBorderRes.getPadding(dir) * 0.9f;
                if (aspectRatio > 1) {
                    layoutMaterial.setLayoutPadding(padding * 10f * (1 / aspectRatio));
                } else {
                    layoutMaterial.setLayoutPadding(padding * 10f * aspectRatio);
                }
            }
        }
    }

    /**
     * 添加关键帧
     *
     * @param baseMaterial
     * @param playTime
     */
    public boolean addKeyframe(BaseMaterial baseMaterial, PlayTime playTime) {
        // Finds the material's keyframe layer; returns false without changes when there is none,
        // otherwise adds a keyframe at playTime and announces MATERIAL_CHANGE.
        KeyframeLayerMaterial keyframeLayerMaterial = MaterialUtils.getKeyframeLayer(baseMaterial);
        if (keyframeLayerMaterial != null) {
            keyframeLayerMaterial.addKeyframe(playTime);
            notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
            return true;
        }
        return false;
    }

    /**
     * Blend wrappers, and anything whose main material is a filter or a canvas frame, count as
     * effects; null does not.
     */
    public boolean isEffectMaterial(BaseMaterial baseMaterial) {

        if (baseMaterial == null) return false;

        return baseMaterial instanceof BlendMaterial
                || baseMaterial.getMainMaterial() instanceof FilterMaterial
                || baseMaterial.getMainMaterial() instanceof CanvasFrameMaterial;
    }

    /**
     * Looks inside the first child of each layout space and removes the first BgMaterial found
     * there; spaces without children are skipped.
     */
    @Override
    public void delBlurBackground() {
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = layoutMaterial.getChild(i);
            if(child.getChildSize() > 0){
                BaseMaterial childCont = child.getChild(0);

                for (int m = 0; m < childCont.getMaterialSize(); m++) {
                    BaseMaterial material = childCont.getMaterial(m);
                    if(material instanceof BgMaterial){
                        childCont.delMaterial(material);
                        break;
                    }
                }
            }

        }
    }


    /**
     * Snapshots this project's own settings into a MyProjectMeo. The draft icon path, frame name,
     * event flags and project time are copied only when present, and the frame is stored by name.
     */
    @Override
    public ProjectXMeo onCreateMemento() {
        MyProjectMeo projectMeo = new MyProjectMeo();
        projectMeo.setMute(isMute);
        projectMeo.setCollageUseJsonStr(collageUseJsonStr);
        projectMeo.setInputSpaceSize(inputSpaceSize);
        projectMeo.setImageNumber(imageNumber);
        projectMeo.setTemplateNumber(templateNumber);
        projectMeo.setMagazineNumber(magazineNumber);
        projectMeo.setFilterSelectedType(filterSelectedType);
        projectMeo.setEffectSelectedType(effectSelectedType);
        projectMeo.setFilterProgress(filterProgress);
        projectMeo.setEffectProgress(effectProgress);

        projectMeo.setSpaceBorderColor(spaceBorderColor);
        projectMeo.setSpaceBorderTexture(spaceBorderTexture);
        projectMeo.setSpaceBorderWidth(spaceBorderWidth);

        if (eventRecorder != null) {
            projectMeo.setFeatureEventFlags(eventRecorder.getFeatureEventFlags().getEventFlags());
        }
        if (draftIconPath != null) {
            projectMeo.setDraftIconPath(draftIconPath);
        }
        if (frameImageViewRes != null) {
            projectMeo.setFrameResName(frameImageViewRes.getName());
        }
        if (projectTime != null) {
            projectMeo.setProjectTimeMeo(projectTime.createMemento());
        }
        projectMeo.setPngBackground(isPngBackground());

        projectMeo.setTouchMode(touchMode);
        projectMeo.setScratchOutCount(scratchOutCount);

        return projectMeo;
    }


    @Override
    public void onRestoreFromMemento(ProjectXMeo meo) {

        // Mementos of any other type are ignored, leaving every field as it was.
        if(!(meo instanceof MyProjectMeo)){
            return;
        }

        MyProjectMeo projectMeo = (MyProjectMeo) meo;

        isMute = projectMeo.isMute();

        List<BaseMaterial> needDeleteSpace = new ArrayList<>();

        for (int i = 0; i < getRootMaterial().getChildSize(); i++) {
            BaseMaterial child = getRootMaterial().getChild(i);


            // The restored root may hold a different video layer, layout and lace than the fields
            // refer to, so the fields are re-pointed at the objects actually in the tree.
            if(child instanceof VideoLayerMaterial){
                if (child != videoLayer) {
                    videoLayer = (VideoLayerMaterial) child;

                    for (int i1 = 0; i1 < videoLayer.getChildSize(); i1++) {
                        BaseMaterial subChild = videoLayer.getChild(i1);
                        if (subChild instanceof MyLayoutMaterial) {
                            layoutMaterial = (MyLayoutMaterial) subChild;
                        }
                    }
                    // Attaches this project's observers to the newly found layer objects.
                    iniVideoLayer();

                }
            }

            BaseMaterial mainMaterial = child.getMainMaterial();
            // Texture or audio children without a media part are collected here and deleted after
            // the loop, so the index walk over the root is not disturbed.
            if (mainMaterial instanceof TextureMaterial || mainMaterial instanceof AudioMaterial) {
                if (child.getMediaPart() == null) {
                    needDeleteSpace.add(child);

                }
            }

            if(child instanceof LaceMaterial){
                laceMaterial = (LaceMaterial) child;
            }
        }

        for (BaseMaterial baseMaterial : needDeleteSpace) {
            ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft");

            getRootMaterial().delChild(baseMaterial);
        }

        // Watermarks are dropped on restore; addWaterMaterial decides separately whether to add
        // one.
        clearWaterMaterial();

        int[] eventFlags = projectMeo.getFeatureEventFlags();

        if (eventFlags != null) {
            if (eventRecorder != null) {
                eventRecorder.getFeatureEventFlags().restoreFlags(eventFlags);
            }
        }

        collageUseJsonStr = projectMeo.getCollageUseJsonStr();
        // 本地DraftIconPath
        draftIconPath = projectMeo.getDraftIconPath();
        // 滤镜类型
        filterSelectedType = projectMeo.getFilterSelectedType();
        // 效果
        effectSelectedType = projectMeo.getEffectSelectedType();
        // 滤镜进度
        filterProgress = projectMeo.getFilterProgress();
        // 效果进度
        effectProgress = projectMeo.getEffectProgress();
        // 空间边框颜色
        spaceBorderColor = projectMeo.getSpaceBorderColor();
        // 空间边框纹理
        spaceBorderTexture = projectMeo.getSpaceBorderTexture();
        // 空间边框宽度
        spaceBorderWidth = projectMeo.getSpaceBorderWidth();
        // 空间数量
        inputSpaceSize = projectMeo.getInputSpaceSize();
        // 照片数量
        imageNumber = projectMeo.getImageNumber();
        // 模板
        templateNumber = projectMeo.getTemplateNumber();
        // 杂志
        magazineNumber = projectMeo.getMagazineNumber();

        // The listener hears only when the stored name resolves to a FrameImageRes different from
        // the current one, or when the stored name is null, which clears the current frame. A name
        // that does not resolve leaves the current frame as it is.
        String frameResName = projectMeo.getFrameResName();

        if (frameImageViewRes == null) {
            if (frameResName != null) {
                FrameImageManager frameImageManager = FrameImageManager.getInstance(AppContext.context);
                WBRes wbRes = frameImageManager.getRes(frameResName);
                if (wbRes instanceof FrameImageRes) {
                    frameImageViewRes = (FrameImageRes) wbRes;
                    if (frameRestoreChangeListener != null) {
                        frameRestoreChangeListener.onChange(frameImageViewRes);
                    }
                }
            } else {
                if (frameRestoreChangeListener != null) {
                    frameRestoreChangeListener.onChange(null);
                }
            }
        } else {
            if (frameResName == null || !frameResName.equals(frameImageViewRes.getName())) {
                if (frameResName != null) {
                    FrameImageManager frameImageManager = FrameImageManager.getInstance(AppContext.context);
                    WBRes wbRes = frameImageManager.getRes(frameResName);
                    if (wbRes instanceof FrameImageRes) {
                        frameImageViewRes = (FrameImageRes) wbRes;
                        if (frameRestoreChangeListener != null) {
                            frameRestoreChangeListener.onChange(frameImageViewRes);
                        }
                    }

                } else {
                    frameImageViewRes = null;
                    if (frameRestoreChangeListener != null) {
                        frameRestoreChangeListener.onChange(null);
                    }
                }
            }
        }

        // Re-applies the builder for the restored template type, before project time is restored
        // from its own memento.
        TemplateBuilder builder = getLayoutBuilderFromType(layoutMaterial.getTemplate().getType(), layoutMaterial);

        if (builder != null) {
            LayoutApplier applier = new LayoutApplier();
            applier.with(builder).apply();
        }

        if (projectTime != null) {
            projectTime.restoreFromMemento(projectMeo.getProjectTimeMeo());
        }

        setPngBackground(projectMeo.isPngBackground());
        touchMode = projectMeo.getTouchMode();
        scratchOutCount = projectMeo.getScratchOutCount();

    }

    @Override
    public void restoreFromMemento(ObjectMemento meo) {
        // Detaches every project listener for the length of the base restore, so events raised
        // while the tree is rebuilt reach none of them, then re-adds the same listeners.
        List<ProjectObserver> listeners = stopProjectEvent();
        super.restoreFromMemento(meo);
        this.startProjectEvent(listeners);

    }

    /**
     * Appends to the current listeners without removing duplicates; anything registered in the
     * meantime stays as well.
     */
    public void startProjectEvent(List<ProjectObserver> listeners) {
        synchronized (this.listeners) {
            this.listeners.addAll(listeners);
        }
    }

    @Override
    public void resetProjectEvent() {
        // Drops all listeners, including ones added from outside, and re-registers only the two
        // internal ones.
        synchronized (listeners) {
            listeners.clear();
        }
        addProjectListener();
        addProjectDraftListener();
    }

    public SaveDraftCallback saveDraftCallback;

    protected void addProjectDraftListener() {

        // On SAVE_TO_DRAFT, a cancel_save_to_draft tag cancels the event and skips saving.
        // Otherwise the current CollageUse is serialized with Gson first, so the memento carries
        // it, and then the draft is saved on draftTack.
        addProjectEventListener((projectX, event) -> {
            if (event == ProjectEvent.SAVE_TO_DRAFT) {
                if ("cancel_save_to_draft".equals(event.getTag())) {
                    event.cancel();
                    return;
                }
                if (getNowCollageUseCallback != null) {
                    CollageActivityX.CollageUse collageUse = getNowCollageUseCallback.getCollageUse();
                    if (collageUse != null) {
                        Gson gson = new Gson();
                        setCollageUseJsonStr(gson.toJson(collageUse));
                    }
                }
                ProjectDraftXHolder.SaveMementosToDraft(draftTack, projectX, draftOperateListener);
            }
        });

    }

    /**
     * Returns a copy taken under the lock, so the caller keeps the old listeners after the shared
     * list is emptied.
     */
    public List<ProjectObserver> stopProjectEvent() {
        synchronized (listeners) {
            List<ProjectObserver> list = new ArrayList<>(listeners);
            listeners.clear();
            return list;
        }
    }

    /**
     * An empty layout counts as freedom. Otherwise the result is true as soon as one SpaceMaterial
     * has a freedom-location style, and false when none does.
     */
    public boolean isFreedomLayout(){
        if(layoutMaterial.getChildSize() == 0){
            return true;
        }
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = layoutMaterial.getChild(i);
            if(child instanceof SpaceMaterial){
                SpaceMaterial spaceMaterial = (SpaceMaterial) child;
                if(spaceMaterial.getSpaceStyle().isFreedomLocation()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Duplicates are ignored, so a single delSpaceImagePath call fully removes a path.
     */
    public void addSpaceImagePath(String path) {
        if (!spaceImagePaths.contains(path)) {
            spaceImagePaths.add(path);

        }
    }


    public void addSpaceVideoPath(String path) {
        if (!spaceVideoPaths.contains(path)) {
            spaceVideoPaths.add(path);
        }
    }

    public void delSpaceImagePath(String path) {
        spaceImagePaths.remove(path);
    }

    public void delSpaceVideoPath(String path) {
        spaceVideoPaths.remove(path);
    }


    public int getImageNumber() {
        return imageNumber;
    }

    public void setImageNumber(int imageNumber) {
        this.imageNumber = imageNumber;
    }

    public int getTemplateNumber() {
        return templateNumber;
    }

    public void setTemplateNumber(int templateNumber) {
        this.templateNumber = templateNumber;
    }

    public void setMagazineNumber(int magazineNumber) {
        this.magazineNumber = magazineNumber;
    }

    /**
     * Pushes the flag to the video layer's audio and announces MATERIAL_CHANGE so dependents
     * refresh.
     */
    public void setMute(boolean mute) {
        this.isMute = mute;
        syncMuteStatus();
        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
    }

    /**
     * Adds a watermark only for users who are not VIP, and only when a handler exists. The
     * material is infinite, sized inside the root interior, and placed at ((canvas - mark) / 2 -
     * padding) on each axis. A 1000x1000 canvas, a 200x100 mark, end padding 20 and top padding 10
     * give (380, 440).
     */
    @Override
    public void addWaterMaterial() {
        if (!BillingController.initInstance(CollageQuickApplication.context).isVipUser()) {
            WatermarkHandler watermarkHandler = getWatermarkHandler();
            if (watermarkHandler == null)
                return;

            MediaPath mediaPath = new MediaPath(watermarkHandler.getPath(),
                    MediaPath.LocationType.ASSERT, MediaPath.MediaType.IMAGE);
            RootMaterial rootMaterial = getRootMaterial();
            BaseMaterial baseMaterial = MediaItemFactory.createMaterial(
                    mediaPath, rootMaterial.getDuration());
            if (baseMaterial != null) {
                baseMaterial.setInfinite(true);
                int watermarkWidth = watermarkHandler.getWidth();
                int watermarkHeight = watermarkHandler.getHeight();

                float canvasWidth = rootMaterial.getInteriorWidth();
                float canvasHeight = rootMaterial.getInteriorHeight();

                float endPadding = watermarkHandler.getEndPadding();
                float topPadding = watermarkHandler.getTopPadding();

                baseMaterial.getShape().setSizeInCanvas(
                        watermarkWidth, watermarkHeight,
                        canvasWidth, canvasHeight);
                baseMaterial.getTransform().setScale(1f, 1f);
                baseMaterial.getTransform().setPosition(
                        (canvasWidth - watermarkWidth) / 2 - endPadding,
                        (canvasHeight - watermarkHeight) / 2 - topPadding);
                rootMaterial.addMaterial(baseMaterial);
            }
        }
    }

    @Override
    public void clearWaterMaterial() {
        // Notifications are paused while deleting, and i is stepped back after each removal so the
        // material that shifts into slot i is still checked.
        disableAutoNotifyChange();
        for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
            BaseMaterial material = rootMaterial.getMaterial(i);
            MediaPart mediaPart = material.getMediaPart();
            if (mediaPart != null &&
                    watermarkAssetPath.equals(mediaPart.getMediaPath().getPath())) {
                rootMaterial.delMaterial(material);
                i--;
            }
        }
        enableAutoNotifyChange();
    }

    /**
     * Only direct children of the video layer that yield an AudioSource are updated; materials
     * outside the video layer are not touched.
     */
    public void syncMuteStatus() {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial videoLayerChild = videoLayer.getChild(i);
            AudioSource audioMaterial = getAudioFromMaterial(videoLayerChild);
            if (audioMaterial != null) {
                audioMaterial.setMuted(isMute);
            }
        }
    }

    /**
     * Sets the wait flag first, so isSyncedPlayTime reports synced at once, then asks each
     * waitable source to start waiting; other decoded media are left alone.
     */
    public void waitPlaySources() {
        isWaitAtFFSource = true;
        for (DecodedMedia playSource : playSources) {
            if (playSource instanceof WaitableMedia) {
                ((WaitableMedia) playSource).startWait();
            }
        }
    }

    public void unWaitPlaySources() {
        isWaitAtFFSource = false;

        for (DecodedMedia playSource : playSources) {
            if (playSource instanceof WaitableMedia) {
                ((WaitableMedia) playSource).cancelWait();
            }

        }

    }

    /**
     * Outside a wait, a source is out of sync when its shown frame's timestamp is more than five
     * frame durations from its play time: with a frame duration of 40, a gap of 201 fails. Sources
     * with no frame texture or a negative frame timestamp are skipped, and an empty source list
     * counts as synced.
     */
    public boolean isSyncedPlayTime() {

        if (isWaitAtFFSource) {
            return true;
        }

        for (DecodedMedia playSource : playSources) {
            GLTexture texture = playSource.getFrameSize();
            if (texture == null) continue;
            long playTimestamp = playSource.getPlayTime().getTimestamp();
            long frameTimestamp = texture.getTimestamp();
            double frameDuration = playSource.getFrameDuration();
            if (frameTimestamp >= 0) {
                if (Math.abs(playTimestamp - frameTimestamp) > frameDuration * 5) {
                    return false;
                }
            }
        }

        return true;
    }

    public void setReplaceSpaceMaterial(SpaceMaterial space) {
        rplaceSpaceMaterial = space;
    }

    public SpaceMaterial getRplaceSpaceMaterial() {
        return rplaceSpaceMaterial;
    }

    private MaterialCollector mediaSearcher;

    /**
     * Writes the bitmap as a PNG under the app files folder simple_frame with a
     * millisecond-stamped name, then wraps it in an infinite PIP at scale 1 and makes it the
     * frameMaterial. It does not add it to the tree. On a write error framePath becomes null and
     * the previous frameMaterial stays.
     */
    public void createFrameMaterialFromBitmap(Bitmap bitmap) {
        framePath = AppContext.context.getFilesDir().getAbsolutePath() + "/simple_frame";

        File frameFile = new File(framePath);
        if (!frameFile.exists()) {
            frameFile.mkdirs();
        }

        framePath = framePath + "/frame_" + System.currentTimeMillis() + ".png";

        frameFile = new File(framePath);
        try {
            frameFile.createNewFile();
            OutputStream outputStream = new FileOutputStream(frameFile);
            if (!bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            framePath = null;
        }


        if (framePath != null) {
            MediaData mediaData = MediaItemFactory.createMediaData(framePath);
            PipMaterial materialWrapper = MediaItemFactory.createPipMaterial(mediaData);
            materialWrapper.getTransform().setScale(1f, 1f);
            materialWrapper.setInfinite(true);
            frameMaterial = materialWrapper;
        }
    }

    /**
     * Deletes the PNG written for the frame and forgets its path; the material object is not
     * touched.
     */
    public void delFrameFile() {
        if (framePath != null) {
            File frame = new File(framePath);
            if (frame.exists()) {
                frame.delete();
            }
            framePath = null;
        }
    }

    public PipMaterial getFrameMaterial() {
        return frameMaterial;
    }

    public FrameImageRes getFrameImageViewRes() {
        return frameImageViewRes;
    }

    public void setFrameImageViewRes(FrameImageRes frameImageViewRes) {
        this.frameImageViewRes = frameImageViewRes;
    }

    public void setFrameRestoreChangeListener(FrameRestoreChangeListener frameRestoreChangeListener) {
        this.frameRestoreChangeListener = frameRestoreChangeListener;
    }

    /**
     * The old frame is removed from the tree and its file deleted first, because creating the new
     * one overwrites framePath and the old file could no longer be found.
     */
    public void addFrameMaterial(Bitmap bitmap) {
        delFrameMaterial();
        createFrameMaterialFromBitmap(bitmap);
        addNowFrameMaterial();
    }

    /**
     * Removes the frame from the tree but keeps the material and its file, so addNowFrameMaterial
     * can put it back.
     */
    public void delChildFrameMaterial() {
        if (frameMaterial != null) {
            rootMaterial.delChild(frameMaterial);
        }
    }

    public void delFrameMaterial() {
        if (frameMaterial != null) {
            rootMaterial.delChild(frameMaterial);
        }
        frameMaterial = null;

        delFrameFile();
    }

    /**
     * Sets the used-frame feature flag, which the memento saves, and records an event carrying the
     * frame name.
     */
    public void pushFrameEvent(String name) {
        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_FRAME);
        eventRecorder.recordEvent("边框#" + name);
    }

    private PipMaterial frameMaterial;

    /**
     * Takes a screenshot of the view and does the rest on a new thread. That thread clears the
     * bitmap pool, scales the shot to a 300-wide icon, replaces the old icon file and saves the
     * new one. A 1080x1920 shot gives a 300x533 icon. The runnable runs on that worker thread, and
     * only when the screenshot was usable.
     */
    public void saveDraftScreenshot(MaterialPlayView view, Runnable runnable) {
        if (view != null && runnable != null) {
            view.screenshotToBitmap(bitmap -> {
                new Thread(() -> {
                    BitmapPool.getSingleton().clearBitmapList();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 缩放为宽300的草稿图标
                        int iconHeight = (int) (300 / ((float) bitmap.getWidth() / bitmap.getHeight()));
                        Bitmap iconBitmap = Bitmap.createBitmap(300, iconHeight, Bitmap.Config.ARGB_8888);
                        new Canvas(iconBitmap)
                                .drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                        new Rect(0, 0, 300, iconHeight), null);
                        // The screenshot is recycled once it has been drawn into the icon, so
                        // nothing after this point may use it.
                        bitmap.recycle();
                        String draftIconFolder = ProjectDraftXManager.getInstance().getDraftIconFolder();
                        if (draftIconPath != null) {
                            try {
                                File oldIconFile = new File(draftIconPath);
                                if (oldIconFile.exists()) {
                                    oldIconFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String iconPath = draftIconFolder + "/draft_icon_" + System.currentTimeMillis() + ".png";
                        File iconFile = new File(iconPath);
                        try {
                            iconFile.createNewFile();
                            OutputStream outputStream = new FileOutputStream(iconFile);
                            // PNG is lossless, so Android ignores the quality value of 50;
                            // draftIconPath moves to the new file only if this write succeeds.
                            iconBitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
                            outputStream.close();
                            draftIconPath = iconPath;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not the icon was written.
                        runnable.run();
                    }
                }).start();
            });
        }
    }

    /**
     * Records a blur resource, removes any blur already in the spaces, and lists the root
     * backgrounds before adding anything. The blur is built from, and added to, the first child of
     * space number; an index out of range adds nothing. The listed root backgrounds are removed 30
     * ms later on the handler, with notifications paused.
     */
    public void setBlurBackground(int number, Handler handler) {

        bgRes = new BlurImageRes();
        bgRes.setName("bg_blur");

        delBlurBackground();

        List<BgMaterial> bgMaterials = findRootBackground();

        if (layoutMaterial.getChildSize() > number) {
            BaseMaterial child = layoutMaterial.getChild(number);
            if(child.getChildSize() > 0){
                BaseMaterial firstChild = child.getChild(0);
                firstChild.addMaterial(MediaItemFactory.createBlurMaterial(firstChild));
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
        }

        handler.postDelayed(() -> {
            disableAutoNotifyChange();
            for (BgMaterial bgMaterial : bgMaterials) {
                rootMaterial.delMaterial(bgMaterial);
            }
            enableAutoNotifyChange();
        },30);

    }

    /**
     * A type without a builder resets the template duration to 0 and resets text animations. Both
     * branches recalculate project time after the template type has changed, and the closing
     * MATERIAL_CHANGE carries the cancel_save_to_draft tag.
     */
    public void setLayoutTemplate(LayoutTemplate.TemplateType type) {

        // 先恢复之前的模板的数据
        // 再根据类型设置新的模板的类型

        LayoutTemplate template = layoutMaterial.getTemplate();

        TemplateBuilder oldBuilder = getLayoutBuilderFromType(template.getType(), layoutMaterial);
        TemplateBuilder builder;

        builder = getLayoutBuilderFromType(type, layoutMaterial);

        LayoutApplier applier = new LayoutApplier();


        if (oldBuilder != null) {
            applier.with(oldBuilder).revert();
        }

        template.setType(type);

        if (builder != null) {
            applier.with(builder).apply();
            projectTime.updateProjectTime();
        } else {
            template.setDuration(0L);
            projectTime.updateProjectTime();

            clearAllTextAnim();
        }

        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
    }
}

/*
 * Applies one GPU image filter to the rendered frame over the stretch of timeline this material
 * covers. Play-time updates keep filterPlayTime relative to the material's start. drawFilter asks
 * the CanvasFilter to select the filter for filterType, lets setMixToFilter turn the animated mix
 * into either a filter parameter or a draw alpha, and draws once per filter, expanding a filter
 * group into its merged filters. Type and mix are the state carried through cloning and mementos;
 * filterAnimated is built in onIniMaterial and must exist before any draw.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.animate.FilterAnimated;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.FilterMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageBoxBlurFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageMotionBlurFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import render.MixSettings;

public class FilterMaterial extends MaterialGroup implements AnimateSupport {
    /**
     * Play time relative to getStartTime(), set by onUpdatePlayTime and handed to time-aware
     * filters when drawing.
     */
    protected long filterPlayTime;
    /**
     * Stays NOFILTER until a constructor, setter, clone or memento sets it.
     */
    protected GPUFilterType filterType = GPUFilterType.NOFILTER;
    /**
     * Base strength, 1.0 by default; setMixToFilter passes it through filterAnimated before using
     * it.
     */
    private float filterMix = 1.0f;
    /**
     * Created only in onIniMaterial; setMixToFilter and getAnimated depend on that having run.
     */
    private FilterAnimated filterAnimated;

    public FilterMaterial() {
        super();
    }

    /**
     * Only the filter type is set here; every other field keeps its default.
     */
    public FilterMaterial(GPUFilterType filterType) {
        super();
        this.filterType = filterType;
    }

    /**
     * With a media part, its file path (null when it has no media file) is passed to setFilter
     * together with the type; otherwise only the type is passed. The mix is computed once, from
     * the filter selected before any group expansion, and that value is the alpha for every draw
     * call below.
     */
    public void drawFilter(CanvasX frameRenderer, CanvasFilter filterContext) {
        MediaPart mediaPart = getMediaPart();
        if (mediaPart != null) {
            String path = mediaPart.getMediaFile() == null ? null : mediaPart.getMediaFile().getPath();
            filterContext.setFilter(filterType, path);
        } else {
            filterContext.setFilter(filterType);
        }
        GPUImageFilter gpuImageFilter = filterContext.getNowUseFilter();
        MixSettings mixSettings = setMixToFilter(filterContext);
        // Only the selected filter, group or single, is told the output size, and this happens
        // before any drawing.
        gpuImageFilter.onOutputSizeChanged(frameRenderer.getWidth(), frameRenderer.getHeight());
        if (gpuImageFilter instanceof GPUImageFilterGroup) {
            // Each merged filter becomes the context's current filter in turn and is drawn on its
            // own; after the loop the context still holds the last merged filter as current.
            for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageFilter).getMergedFilters()) {
                // Time-driven filters get the material-relative play time, not the global
                // timestamp.
                if (filter instanceof FilterTimeChangeListener) {
                    ((FilterTimeChangeListener) filter).setTime(filterPlayTime);
                }
                if (filter instanceof FilterHeightChangeListener) {
                    ((FilterHeightChangeListener) filter).setHeight(frameRenderer.getHeight());
                }
                filterContext.setNowUseFilter(filter);
                frameRenderer.drawFilter(filterContext, new PaintX().setAlpha(mixSettings.getMix()));
            }
        } else {
            frameRenderer.drawFilter(filterContext, new PaintX().setAlpha(mixSettings.getMix()));
        }
    }

    @Override
    protected void onRelease() {

    }

    /**
     * Timestamp 5000 with a start time of 2000 stores 3000; a timestamp before the start stores a
     * negative value.
     */
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        long filterPlayTime = playTime.getTimestamp() - getStartTime();
        this.filterPlayTime = filterPlayTime;
    }

    /**
     * 获取滤镜混合度
     *
     * @return 混合度
     */
    public float getFilterMix() {
        return filterMix;
    }

    /**
     * 获取滤镜播放时间
     *
     * @return 播放时间
     */
    public long getFilterPlayTime() {
        return filterPlayTime;
    }

    /**
     * 获取滤镜类型
     *
     * @return 滤镜类型
     */
    public GPUFilterType getFilterType() {
        return filterType;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // The no-arg constructor leaves filterType at NOFILTER; onClone then copies the real type
        // and mix.
        return new FilterMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new FilterMaterialMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialVisitor) {
        materialVisitor.onFilterMaterial(this);
    }

    @Override
    protected void onClone(BaseMaterial toMaterial) {
        // Runs after the base class has copied its own state; a target that is not a
        // FilterMaterial keeps only that base copy.
        super.onClone(toMaterial);
        if (!(toMaterial instanceof FilterMaterial)) {
            return;
        }
        FilterMaterial filterMaterial = (FilterMaterial) toMaterial;
        filterMaterial.filterType = filterType;
        filterMaterial.filterMix = filterMix;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // Base fields are written first; a memento of another type gets only those.
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof FilterMaterialMeo)) {
            return;
        }
        FilterMaterialMeo filterMaterialMeo = (FilterMaterialMeo) materialPartMeo;
        filterMaterialMeo.setFilterMix(filterMix);
        filterMaterialMeo.setFilterType(filterType);
    }

    @Override
    protected void onIniMaterial() {
        filterAnimated = new FilterAnimated();
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        // Type is restored directly and mix through setFilterMix, after the base state.
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof FilterMaterialMeo)) {
            return;
        }
        FilterMaterialMeo filterMaterialMeo = (FilterMaterialMeo) materialPartMeo;
        filterType = filterMaterialMeo.getFilterType();
        setFilterMix(filterMaterialMeo.getFilterMix());
    }

    /**
     * 设置滤镜混合度
     *
     * @param filterMix 混合度
     */
    public void setFilterMix(float filterMix) {
        this.filterMix = filterMix;
    }

    /**
     * 设置滤镜类型
     *
     * @param filterType 滤镜类型
     */
    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * The animated mix is scaled to an int (0.5 becomes 500) and passed to rangeAdjust with bounds
     * chosen per filter type; the result sets that filter's parameter while the returned alpha
     * stays 1. Blur filters take the animated mix directly as their blur size. Any other filter
     * keeps its parameters, and the animated mix becomes the draw alpha instead, so a mix of 0.4
     * returns an alpha of 0.4.
     */
    protected MixSettings setMixToFilter(CanvasFilter filterContext) {
        MixSettings mixSettings = new MixSettings();
        mixSettings.setMix(1f);
        GPUImageFilter gpuImageFilter = filterContext.getNowUseFilter();

        // This local shadows the field: from here on filterMix is the animated value, not the
        // stored one.
        float filterMix = filterAnimated.getAnimatedMix(this.filterMix);

        if (gpuImageFilter instanceof GPUImageSharpenFilter) {
            // The int cast truncates, so 0.0015 scales to 1. This three-bound form takes low,
            // middle and high values, here -4, 0 and 4.
            float sharpness = filterContext.rangeAdjust((int) (filterMix * 1000), -4, 0, 4);
            ((GPUImageSharpenFilter) gpuImageFilter).setSharpness(sharpness);
        } else if (gpuImageFilter instanceof GPUImageBrightnessFilter) {
            float brightness = filterContext.rangeAdjust((int) (filterMix * 1000), -1, 0, 1);
            ((GPUImageBrightnessFilter) gpuImageFilter).setBrightness(brightness);
        } else if (gpuImageFilter instanceof GPUImageContrastFilter) {
            float contrast = filterContext.rangeAdjust((int) (filterMix * 1000), (float) 0.3, 1.0f, 4.0f);
            ((GPUImageContrastFilter) gpuImageFilter).setContrast(contrast);
        } else if (gpuImageFilter instanceof GPUImageWhiteBalanceFilter) {
            float temperature = filterContext.rangeAdjust((int) (filterMix * 1000), 2000.0f, 5000.0f, 10000.0f);
            ((GPUImageWhiteBalanceFilter) gpuImageFilter).setTemperature(temperature);
        } else if (gpuImageFilter instanceof GPUImageExposureFilter) {
            float exposure = filterContext.rangeAdjust((int) (filterMix * 1000), -3.0f, 0.0f, 3.0f);
            ((GPUImageExposureFilter) gpuImageFilter).setExposure(exposure);
        } else if (gpuImageFilter instanceof GPUImageSaturationFilter) {
            float saturation = filterContext.rangeAdjust((int) (filterMix * 1000), 0.0f, 1.0f, 2.0f);
            ((GPUImageSaturationFilter) gpuImageFilter).setSaturation(saturation);
        } else if (gpuImageFilter instanceof GPUImageVignetteWhiteFilter) {
            // The two vignette kinds use the scaled mix in opposite directions around 500: a mix
            // of 1.0 gives 500 here but -500 for the plain vignette below, and a mix of 0.5 gives
            // 0 for both.
            float vignetteStart = filterContext.rangeAdjust((int) (filterMix * 1000) - 500, 0.75f, 0.0f);
            ((GPUImageVignetteWhiteFilter) gpuImageFilter).setVignetteStart(vignetteStart);
        } else if (gpuImageFilter instanceof GPUImageVignetteFilter) {
            float vignetteStart = filterContext.rangeAdjust(500 - (int) (filterMix * 1000), 0.75f, 0.0f);
            ((GPUImageVignetteFilter) gpuImageFilter).setVignetteStart(vignetteStart);
        }
        else if (gpuImageFilter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) gpuImageFilter).setBlurSize(filterMix);
        } else if (gpuImageFilter instanceof GPUImageBoxBlurFilter) {
            ((GPUImageBoxBlurFilter) gpuImageFilter).setBlurSize(filterMix);
        } else if (gpuImageFilter instanceof GPUImageMotionBlurFilter) {
            ((GPUImageMotionBlurFilter) gpuImageFilter).setBlurSize(filterMix);
        } else {
            // Only this branch sets the returned alpha to something other than 1.
            mixSettings.setMix(filterMix);
            return mixSettings;
        }
        return mixSettings;
    }

    @Override
    public FilterAnimated getAnimated() {
        return filterAnimated;
    }

    @Override
    public FilterMaterial splitByTime(long startTime) {
        return (FilterMaterial) super.splitByTime(startTime);
    }

    @Override
    public FilterMaterial clone() {
        return (FilterMaterial) super.clone();
    }
}

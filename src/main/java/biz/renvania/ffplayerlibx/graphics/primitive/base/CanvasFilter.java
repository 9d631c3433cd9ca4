/*
 * Keeps a lazily built cache of GPU image filters and tracks which one is current for the canvas
 * to draw with. Each setter looks up or creates a filter through the factory, calls init on it
 * once, may set its parameter from a 0 to 1000 progress value, and then makes it the current
 * filter. Only the last filter chosen is active, while the others keep their settings in the
 * cache. release destroys every cached filter and empties the cache, after which filters are built
 * again on demand.
 */
package biz.renvania.ffplayerlibx.graphics.primitive.base;

import android.animation.ValueAnimator;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class CanvasFilter
{

    /**
     * Built-in types are keyed by enum name and asset-based filters by asset file name; insertion
     * order is kept, which sets the order release destroys them in.
     */
    private final Map<String, GPUImageFilter> registerFilters = new LinkedHashMap<>();
    /**
     * The filter a canvas draws with; null until a setter runs, after release, or after
     * setFilter(null).
     */
    private GPUImageFilter nowUseFilter;

    public void setNowUseFilter(GPUImageFilter nowUseFilter)
    {
        this.nowUseFilter = nowUseFilter;
    }

    public GPUImageFilter getNowUseFilter()
    {
        return nowUseFilter;
    }

    private GPUImageFilter getFilterFromType(GPUFilterType type)
    {
        // A null type yields null, which setFilter stores, clearing the current filter.
        if (type == null)
        {
            return null;
        }
        GPUImageFilter registerFilter = registerFilters.get(type.name());
        if (registerFilter == null)
        {
            // Created only on the first request for a type, so init runs once per cached filter;
            // later calls return the same instance with whatever parameters it was last given.
            registerFilter = GPUFilterFactory.createFilterForType(AppContext.context, type);
            registerFilters.put(type.name(), registerFilter);
            registerFilter.init();
        }
        return registerFilter;
    }

    private GPUImageFilter getFilterFromType(GPUFilterType type, String assetFile)
    {
        // Filters loaded from different asset files are cached separately, because the asset name
        // is the key.
        GPUImageFilter registerFilter = registerFilters.get(assetFile);
        if (registerFilter == null)
        {
            registerFilter = GPUFilterFactory.createFilterForType(AppContext.context, type, assetFile);
            registerFilters.put(assetFile, registerFilter);
            registerFilter.init();
        }
        return registerFilter;
    }

    public void setFilter(GPUFilterType type)
    {
        nowUseFilter = getFilterFromType(type);
    }

    public void setFilter(GPUFilterType type, String assetFile)
    {
        nowUseFilter = getFilterFromType(type, assetFile);
    }

    public void setSharpenProgress(int progress)
    {
        // Sharpness runs from -4 at progress 0, through 0 at 500, to 4 at 1000.
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.SHARPEN);
        if (filterFromType instanceof GPUImageSharpenFilter)
        {
            ((GPUImageSharpenFilter) filterFromType).setSharpness(rangeAdjust(progress, -4, 0, 4));
        }
        // Assigned even when the type check fails, so the cached filter still becomes current with
        // its earlier parameter.
        nowUseFilter = filterFromType;
    }

    public void setBrightnessProgress(int progress)
    {
        // Brightness runs from -1 at progress 0, through 0 at 500, to 1 at 1000.
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.BRIGHTNESS);
        if (filterFromType instanceof GPUImageBrightnessFilter)
        {
            ((GPUImageBrightnessFilter) filterFromType).setBrightness(rangeAdjust(progress, -1, 0, 1));
        }
        nowUseFilter = filterFromType;
    }

    /**
     * 对比度范围
     */
    public void setContrastProgress(int progress)
    {
        // Contrast runs from 0.3 at progress 0, through 1 at 500, to 4 at 1000.
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.CONTRAST);
        if (filterFromType instanceof GPUImageContrastFilter)
        {
            ((GPUImageContrastFilter) filterFromType).setContrast(rangeAdjust(progress, 0.3f, 1, 4f));
        }
        nowUseFilter = filterFromType;
    }

    /**
     * 白平衡范围
     * White balance ranges from 2,000 to 10,000, middle value 5,000
     */
    public void setBalanceProgress(int progress)
    {
        // Progress 500 gives 5000, the middle value.
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.WHITE_BALANCE);
        if (filterFromType instanceof GPUImageWhiteBalanceFilter)
        {
            ((GPUImageWhiteBalanceFilter) filterFromType).setTemperature(rangeAdjust(progress, 2000, 5000, 10000));
        }
        nowUseFilter = filterFromType;
    }

    /**
     * 曝光范围
     */
    public void setExposureProgress(int progress)
    {
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.EXPOSURE);
        if (filterFromType instanceof GPUImageExposureFilter)
        {
            ((GPUImageExposureFilter) filterFromType).setExposure(rangeAdjust(progress, -3f, 0, 3f));
        }
        nowUseFilter = filterFromType;
    }

    public void setSaturationProgress(int progress)
    {
        GPUImageFilter filterFromType = getFilterFromType(GPUFilterType.SATURATION);
        if (filterFromType instanceof GPUImageSaturationFilter)
        {
            ((GPUImageSaturationFilter) filterFromType).setSaturation(rangeAdjust(progress, 0, 1, 2));
        }
        nowUseFilter = filterFromType;
    }

    public void setVignetteProgress(int progress)
    {
        GPUImageFilter filterFromType;
        // Above the midpoint a white vignette is used, and at or below it a dark one; both measure
        // their distance from 500, so progress 500 gives the dark vignette a start of 0.75.
        if (progress > 500)
        {
            // progress - 500 is at most 500, half the 1000 duration, so the start only reaches the
            // midpoint 0.375 at progress 1000.
            filterFromType = getFilterFromType(GPUFilterType.VIGNETTE_WHITE);
            ((GPUImageVignetteWhiteFilter) filterFromType).setVignetteStart(rangeAdjust(progress - 500, 0.75f, 0));
        } else
        {
            // Progress 0 gives a play time of 500, so the dark vignette start is 0.375 there.
            filterFromType = getFilterFromType(GPUFilterType.VIGNETTE);
            ((GPUImageVignetteFilter) filterFromType).setVignetteStart(rangeAdjust(500 - progress, 0.75f, 0));
        }
        nowUseFilter = filterFromType;
    }

    /**
     * Treats progress as milliseconds into a 1000 ms animation across three keyframes, so 0 gives
     * start, 500 gives middle and 1000 gives end; values in between follow the animator's default
     * easing rather than a straight line.
     */
    public float rangeAdjust(int progress, float start, float middle, float end)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, middle, end);
        valueAnimator.setDuration(1000);
        valueAnimator.setCurrentPlayTime(progress);
        return (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Two-keyframe form: 0 gives start and 1000 gives end.
     */
    public float rangeAdjust(int progress, float start, float end)
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(1000);
        valueAnimator.setCurrentPlayTime(progress);
        return (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Clears the current filter first so it no longer refers to a destroyed filter, then destroys
     * each cached filter and empties the cache.
     */
    public void release()
    {
        nowUseFilter = null;
        for (String key : registerFilters.keySet())
        {
            GPUImageFilter gpuImageFilter = registerFilters.get(key);
            if (gpuImageFilter != null)
            {
                gpuImageFilter.destroy();
            }
        }
        registerFilters.clear();
    }
}

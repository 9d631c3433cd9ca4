/*
 * Filter material that draws its GPU filter over a frame. Time-driven sub-filters are fed a play
 * time measured from the material's own start. Each time the type changes, the filter is probed
 * once to decide whether it is adjustable, that is whether it is a filter group containing a
 * FilterTimeChangeListener. During drawing, a fixed adjust time, when one is set, replaces the
 * running play time. Both the adjust flag and the adjust time travel through EffectMaterialMeo.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.List;

import mobi.alriro.collagequick.mementos.EffectMaterialMeo;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import render.MixSettings;

/**
 * 滤镜素材实体
 */

public class EffectMaterial extends FilterMaterial {
    //滤镜播放时间
    private long filterPlayTime;
    //是否为调节带效果
    private boolean isAdjust;

    /**
     * The value -1 means no fixed time is set, so drawFilter uses filterPlayTime; any other value
     * overrides it.
     */
    private long adjustPlayTime = -1;

    /**
     * Does not run the adjustable probe, so isAdjust and adjustPlayTime keep their initial false
     * and -1.
     */
    public EffectMaterial() {
        super();
    }

    public EffectMaterial(GPUFilterType filterType) {
        super(filterType);
        restFilterType();
    }

    /**
     * Resets both adjust fields, then probes a throwaway CanvasFilter. VIDEO_SWIRL returns early,
     * so it is never adjustable, and a filter that is not a group is never adjustable either.
     */
    private void restFilterType() {
        isAdjust = false;
        adjustPlayTime = -1;
        CanvasFilter context = new CanvasFilter();
        context.setFilter(filterType);
        if (filterType == GPUFilterType.VIDEO_SWIRL) {
            return;
        }
        GPUImageFilter filter = context.getNowUseFilter();
        if (filter instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> list = ((GPUImageFilterGroup) filter).getMergedFilters();
            for (GPUImageFilter f : list) {
                if (f instanceof FilterTimeChangeListener) {
                    isAdjust = true;
                    break;
                }
            }
        }
    }

    @Override
    public void setFilterType(GPUFilterType filterType) {
        super.setFilterType(filterType);
        restFilterType();
    }


    /**
     * Picks the filter by type, passing the media path when a media part exists. For a group, each
     * merged filter is made current in turn and drawn separately, so every sub-filter becomes its
     * own pass with the same alpha taken from getFilterMix.
     */
    @Override
    public void drawFilter(CanvasX frameRenderer, CanvasFilter context) {
        MediaPart mediaPart = getMediaPart();
        if (mediaPart != null) {
            context.setFilter(filterType, mediaPart.getMediaPath().getPath());
        } else {
            context.setFilter(filterType);
        }
        GPUImageFilter filter = context.getNowUseFilter();
        MixSettings mixSettings = new MixSettings();
        mixSettings.setMix(getFilterMix());
        filter.onOutputSizeChanged(frameRenderer.getWidth(), frameRenderer.getHeight());
        if (filter instanceof GPUImageFilterGroup) {
            List<GPUImageFilter> list = ((GPUImageFilterGroup) filter).getMergedFilters();
            // Example: with adjustPlayTime at 1500, every time listener receives 1500 whatever the
            // playback position; with -1 it receives filterPlayTime.
            long playTime = adjustPlayTime == -1 ? filterPlayTime : adjustPlayTime;
            for (GPUImageFilter gpuImageFilter : list) {
                if (gpuImageFilter instanceof FilterTimeChangeListener) {
                    //如果是时间滤镜则传入播放时间, 差值计算
                    ((FilterTimeChangeListener) gpuImageFilter).setTime(playTime);
                }
                if (gpuImageFilter instanceof FilterHeightChangeListener) {
                    //如果是偏移滤镜则传入预览区域的高度
                    ((FilterHeightChangeListener) gpuImageFilter).setHeight(frameRenderer.getHeight());
                }
                context.setNowUseFilter(gpuImageFilter);
                frameRenderer.drawFilter(context, new PaintX().setAlpha(mixSettings.getMix()));
            }
        } else {
            frameRenderer.drawFilter(context, new PaintX().setAlpha(mixSettings.getMix()));
        }
    }

    /**
     * 获取带调节的滤镜的播放时间
     * @return 播放时间
     */
    public long getAdjustPlayTime() {
        return adjustPlayTime;
    }

    /**
     * 设置调节滤镜的播放时间
     * @param adjustPlayTime 播放时间
     */
    public void setAdjustPlayTime(long adjustPlayTime) {
        this.adjustPlayTime = adjustPlayTime;
    }

    /**
     * 是否是支持调节的滤镜
     * @return 是否是调节滤镜
     */
    public boolean isAdjust() {
        return isAdjust;
    }

    /**
     * Time is relative to the material: at timestamp 5000 with a start time of 3000, the filter
     * sees 2000.
     */
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        filterPlayTime = playTime.getTimestamp() - getStartTime();
    }

    @Override
    public EffectMaterial splitByTime(long time) {
        return (EffectMaterial) super.splitByTime(time);
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new EffectMaterialMeo();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // The clone is built with the current filter type, so its constructor reruns the
        // adjustable probe for it.
        return new EffectMaterial(getFilterType());
    }

    @Override
    public EffectMaterial clone() {
        return (EffectMaterial) super.clone();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo memento) {
        super.onCreateMemento(memento);
        if (!(memento instanceof EffectMaterialMeo)) {
            return;
        }
        (((EffectMaterialMeo) memento)).setAdjust(isAdjust);
        (((EffectMaterialMeo) memento)).setAdjustPlayTime(adjustPlayTime);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof EffectMaterialMeo)) {
            return;
        }
        // isAdjust is taken from the memento as saved rather than recomputed from the filter type.
        isAdjust = ((EffectMaterialMeo)memento).isAdjust();
        adjustPlayTime = ((EffectMaterialMeo)memento).getAdjustPlayTime();
    }
}

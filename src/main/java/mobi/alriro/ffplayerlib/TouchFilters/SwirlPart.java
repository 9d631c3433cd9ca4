/*
 * Moves a swirl effect's center along a touch path. When the base class builds the filter, the
 * first child of the filter group is kept if it is a swirl filter. Each point resolved for a play
 * time is applied to it. Calls made before such a child is found change nothing.
 */
package mobi.alriro.ffplayerlib.TouchFilters;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlPart extends TouchFilterPart {

    /**
     * Assigned during the base constructor through onCreateFilter, so it must keep having no
     * initializer, or that assignment would be lost.
     */
    GPUImageSwirlFilter swirlFilter;

    public SwirlPart() {
    }

    public SwirlPart(GPUFilterType filterType, long start, long end) {
        super(filterType, start, end);
    }

    @Override
    protected void onCreateFilter(GPUImageFilter filter) {

        if (filter instanceof GPUImageFilterGroup) {

            GPUImageFilter groupFilter= ((GPUImageFilterGroup) filter).getFilters().get(0);

            if (groupFilter instanceof GPUImageSwirlFilter){
                swirlFilter= (GPUImageSwirlFilter) groupFilter;
            }


        }

    }

    @Override
    protected void onPlayTime(long playTime, float x, float y) {

        if (swirlFilter!= null){
            swirlFilter.setCenter(new PointF( x, y));
        }

    }

    @Override
    public void setFlip(int flip) {
        if (swirlFilter != null) {
            swirlFilter.setFlip(flip);
        }
    }


}

/*
 * Steers a swirl-bulge effect along a touch path. When the base class builds the filter, the first
 * child of the filter group is kept if it is a swirl-bulge filter. Each point the base class
 * resolves for a play time then becomes that filter's center. Until such a child is found,
 * play-time and flip calls do nothing.
 */
package mobi.alriro.ffplayerlib.TouchFilters;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlBulgePart extends TouchFilterPart {


    /**
     * Set from onCreateFilter, which the base constructor calls before this class's field
     * initializers run; giving this field an initializer would overwrite the captured filter with
     * that value.
     */
    GPUImageSwirlBulgeFilter bulgeFilter;

    public SwirlBulgePart() {
    }

    public SwirlBulgePart(GPUFilterType filterType, long start, long end) {
        super(filterType, start, end);
    }

    @Override
    protected void onCreateFilter(GPUImageFilter filter) {

        if (filter instanceof GPUImageFilterGroup) {

            // Only the group's first child is checked; a bulge filter at any other position is not
            // picked up.
            GPUImageFilter groupFilter= ((GPUImageFilterGroup) filter).getFilters().get(0);

            if (groupFilter instanceof GPUImageSwirlBulgeFilter){
                bulgeFilter= (GPUImageSwirlBulgeFilter) groupFilter;
            }


        }

    }

    @Override
    protected void onPlayTime(long playTime, float x, float y) {

        if (bulgeFilter != null){
            bulgeFilter.setCenter(new PointF(x,y));
        }

    }

    @Override
    public void setFlip(int flip) {

        if (bulgeFilter!= null){
            bulgeFilter.setFlip(flip);
        }

    }

}

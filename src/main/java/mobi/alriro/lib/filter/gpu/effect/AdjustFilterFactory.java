package mobi.alriro.lib.filter.gpu.effect;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Filters for the photo adjust bar; same filters as the main factory.
 */
public class AdjustFilterFactory {

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        return GPUFilterFactory.createFilterForType(context, type);
    }
}

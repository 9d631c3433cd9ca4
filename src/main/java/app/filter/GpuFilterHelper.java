package app.filter;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.lib.filter.gpu.AsyncGPUFilter23;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.AdjustFilterFactory;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

import app.callback.FilterCallback;

/**
 * GPU滤镜处理辅助工具类 <P>
 * 功能说明：封装GPU滤镜的异步应用逻辑 <br>
 * 使用场景：提供滤镜创建、应用和资源回收的统一接口 <br>
 */
public abstract class GpuFilterHelper {

    /**
     * 应用GPU滤镜 <br>
     *
     * @param bitmap    输入位图 <br>
     * @param filter    GPU滤镜实例 <br>
     * @param callback  滤镜处理回调 <br>
     */
    public static void applyFilter(Bitmap bitmap, GPUImageFilter filter, FilterCallback callback) {
        // The wrapper recycles the filter's texture before the caller's callback runs, so a filter
        // passed here must not be reused afterwards; the caller only ever receives the filtered
        // bitmap.
        AsyncGPUFilter23.executeAsyncFilter(bitmap, filter, new FilterCallback() {
            @Override
            public void postFiltered(Bitmap bitmap) {
                // 回收滤镜纹理资源
                recycleFilter(filter);
                // 通知外部回调
                callback.postFiltered(bitmap);
            }
        });
    }

    /**
     * 应用指定类型的滤镜 <br>
     *
     * @param context    上下文 <br>
     * @param bitmap     输入位图 <br>
     * @param filterType 滤镜类型 <br>
     * @param callback   滤镜处理回调 <br>
     */
    public static void applyFilterByType(Context context, Bitmap bitmap, GPUFilterType filterType, FilterCallback callback) {
        // A fresh filter is created on every call because applyFilter recycles it once filtering
        // completes.
        GPUImageFilter filter = createFilter(context, filterType);
        applyFilter(bitmap, filter, callback);
    }

    /**
     * 根据类型创建滤镜实例 <br>
     *
     * @param context    上下文 <br>
     * @param filterType 滤镜类型 <br>
     * @return 滤镜实例 <br>
     */
    public static GPUImageFilter createFilter(Context context, GPUFilterType filterType) {
        return AdjustFilterFactory.createFilterForType(context, filterType);
    }

    /**
     * 回收滤镜纹理资源 <br>
     *
     * @param filter 滤镜实例 <br>
     */
    public static void recycleFilter(GPUImageFilter filter) {
        AsyncGpuFliterUtil.recycleTexture(filter);
    }

}

package mobi.alriro.lib.filter.gpu;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Helpers for filters rendered off screen.
 */
public class AsyncGpuFliterUtil {

    /**
     * An off-screen render reads rows bottom-up, so a filter's own second image (lookup table,
     * texture) is laid flipped to match.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }
    }

    /** Frees the second images (and their textures) of the filter or of every pass of a group. */
    public static void recycleTexture(GPUImageFilter filter) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getMergedFilters()) {
                recycleTexture(f);
            }
        } else if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).recycleBitmap();
        }
    }
}

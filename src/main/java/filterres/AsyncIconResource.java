package filterres;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import mobi.alriro.lib.filter.gpu.AsyncGPUFilter23;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBAsyncPostIconListener;
import mobi.alriro.lib.resource.WBRes;

/**
 * A filter or effect of the filter lists: its GPU filter type, the colour and text of its label,
 * and an icon made by running that filter over the picture being edited (setBitmap) off the main
 * thread. The id is the list's item type: 1 the "none" item, 2 the first item of a group.
 */
public class AsyncIconResource extends WBRes {

    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private int color;
    private int textColor;
    private boolean isShowText;
    private int id;
    private Bitmap srcBitmap;
    private Bitmap iconBitmap;

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean getIsShowText() {
        return isShowText;
    }

    public void setIsShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The list's item type, set as the id. */
    public int getItemType() {
        return id;
    }

    /** The picture the icon is filtered from; a new picture drops the icon made before. */
    public void setBitmap(Bitmap bitmap) {
        if (srcBitmap != bitmap) {
            srcBitmap = bitmap;
            recycleIcon();
        }
    }

    /**
     * Hands the icon to the listener on the main thread: the filtered picture (made once, on a
     * worker thread), or the resource's own icon when no picture was set.
     */
    @Override
    public void getAsyncIconBitmap(final WBAsyncPostIconListener listener) {
        if (listener == null) {
            return;
        }
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            super.getAsyncIconBitmap(listener);
            return;
        }
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            listener.postIcon(iconBitmap);
            return;
        }
        final Bitmap src = srcBitmap;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap out = null;
            if (filterType != GPUFilterType.NOFILTER && getContext() != null) {
                out = AsyncGPUFilter23.filterBitmap(src, GPUFilterFactory.createFilterForType(getContext(), filterType));
            }
            // Without GL (or for "none") the icon is a plain copy, never the picture itself.
            final Bitmap icon = out != null ? out : src.copy(Bitmap.Config.ARGB_8888, false);
            main.post(() -> {
                if (src == srcBitmap) {
                    iconBitmap = icon;
                }
                listener.postIcon(icon);
            });
        }).start();
    }

    /** Frees the filtered icon. */
    public void dispose() {
        recycleIcon();
    }

    private void recycleIcon() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        iconBitmap = null;
    }
}

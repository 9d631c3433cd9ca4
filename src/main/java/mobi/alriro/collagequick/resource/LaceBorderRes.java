/*
 * A lace border entry that adds an SVG path, a lazily loaded selected-state icon and a padding map
 * keyed by aspect ratio to WBRes.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import image.AssetBitmapLoader;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.lib.resource.WBRes;

public class LaceBorderRes extends WBRes {
    private String borderSvgPath;
    private Map<String, Float> paddingMap = new HashMap<String, Float>();

    private String selectedIconPath;
    private Bitmap iconSelectBitmap;

    /**
     * Loads the selected icon from assets on first use and caches it, reloading only when the
     * cached bitmap was recycled; with no path it returns null.
     */
    public Bitmap getSelectedIcon() {
        if (selectedIconPath == null) {
            return null;
        }
        if (iconSelectBitmap == null || iconSelectBitmap.isRecycled()) {
            iconSelectBitmap = AssetBitmapLoader.loadAssetBitmap(getResources(), selectedIconPath);
        }
        return iconSelectBitmap;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public String getBorderSvgPath() {
        return borderSvgPath;
    }

    public void setBorderSvgPath(String borderSvgPath) {
        this.borderSvgPath = borderSvgPath;
    }

    public void putPadding(String ratio, float padding) {
        paddingMap.put(ratio, padding);
    }

    /**
     * Unboxes the stored Float, so asking for a ratio that was never put throws
     * NullPointerException.
     */
    public float getPadding(String ratio) {
        return paddingMap.get(ratio);
    }

}

package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * Base of every listed resource (backgrounds, frames, filters, stickers ...): a name, an icon and
 * where that icon lives (app resource, assets, online path, local cache).
 */
public class WBRes {

    /** Where a file of the resource is read from. */
    public enum LocationType {
        RES, ASSERT, ONLINE, FILTERED, CACHE
    }

    protected Context context;
    private String name;
    private String showText;
    protected String iconFileName;
    protected int iconID;
    protected LocationType iconType;
    private BuyMaterial buyMaterial;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Resources of the context the item was set up with. */
    public Resources getResources() {
        return context == null ? null : context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Text shown under the icon; the name when none was set. */
    public String getShowText() {
        return showText != null ? showText : name;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public int getIconID() {
        return iconID;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    /**
     * Loads the icon from where iconType says: a drawable id (RES), an assets path (ASSERT) or a
     * file path (ONLINE, CACHE). FILTERED icons are made by subclasses; null when nothing loads.
     */
    public Bitmap getIconBitmap() {
        if (iconType == null) {
            return null;
        }
        return loadBitmap(iconType, iconFileName, iconID);
    }

    /** Hands the icon to the listener; the base loads it at once. */
    public void getAsyncIconBitmap(WBAsyncPostIconListener listener) {
        if (listener != null) {
            listener.postIcon(getIconBitmap());
        }
    }

    /** Decodes a bitmap kept at the given place; null on any failure. */
    protected Bitmap loadBitmap(LocationType type, String fileName, int resId) {
        try {
            switch (type) {
                case RES:
                    return resId == 0 || context == null ? null : BitmapFactory.decodeResource(getResources(), resId);
                case ASSERT:
                    if (fileName == null || context == null) return null;
                    try (InputStream is = context.getAssets().open(fileName)) {
                        return BitmapFactory.decodeStream(is);
                    }
                case ONLINE:
                case CACHE:
                    return fileName == null ? null : BitmapFactory.decodeFile(fileName);
                default:
                    return null;
            }
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}

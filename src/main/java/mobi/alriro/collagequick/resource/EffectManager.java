/*
 * Builds one shared, ordered list of GPU effect entries for a filter list adapter and answers
 * lookups by position, name or filter type. The constructor fills the list in display order: a
 * "none" entry, then groups tagged RGB, Bending, Dynamic and Personality, the A9 to A13 run and a
 * Mirror group, each with its own swatch color. The private builders set the fields of each
 * AsyncIconResource, and getIndexOf maps a filter type back to its list position. dispose releases
 * each entry's resources but leaves the list and the shared instance in place.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;
import android.graphics.Color;

import filterres.AsyncIconResource;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.adapters.FilterListAdapter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class EffectManager implements FilterListAdapter.IFilterResManager {
    private List<AsyncIconResource> resList = new ArrayList<AsyncIconResource>();
    private String strValue;
    private static EffectManager bManager = null;
    private Context mContext;

    /**
     * Only the first call creates the instance, and the context passed then is the one every entry
     * keeps.
     */
    public static EffectManager getSingletManager(Context context) {
        if (bManager == null)
            bManager = new EffectManager(context);
        return bManager;
    }

    /**
     * Adds 42 entries. Within each group the first entry goes through initAssetsSplitItem, which
     * stamps id 2, and the rest go through initAssetsItem, which sets no id.
     */
    protected EffectManager(Context context) {
        mContext = context;

        // This is the only entry built with initAssetItem, so it is the only one with id 1 and
        // icon type FILTERED. Its text color -1 is 0xFFFFFFFF, opaque white.
        resList.add(initAssetItem(1, "f0", GPUFilterType.NOFILTER, mContext.getString(R.string.none), Color.parseColor("#3D3F42"), -1));
        int color = Color.parseColor("#15BCE0");
        // This value is passed as the sixth argument, which the builders store as textColor, so
        // the entries of the first four groups get this dark grey as their text color.
        int background = Color.parseColor("#3D3F42");
        resList.add(initAssetsSplitItem(context, "Psychedlic", GPUFilterType.PSYCHEDLIC, "RGB", color, background));
        resList.add(initAssetsItem(context, "SWIRL", GPUFilterType.VIDEO_SWIRL, "RGB", color, background));
        resList.add(initAssetsItem(context, "ColorMap", GPUFilterType.VIDEO_RAINBOW, "RGB", color, background));
        resList.add(initAssetsItem(context, "Rainbow", GPUFilterType.VIDEO_RAINBOW_HOR, "RGB", color, background));
        resList.add(initAssetsItem(context, "Malfunction", GPUFilterType.VIDEO_GLITCHER, "RGB", color, background));
        resList.add(initAssetsItem(context, "Wave", GPUFilterType.WARP_RGB, "RGB", color, background));
        resList.add(initAssetsItem(context, "Shift", GPUFilterType.VIDEO_RGB, "RGB", color, background));

        color = Color.parseColor("#5FF2A4");
        resList.add(initAssetsSplitItem(context, "Surge", GPUFilterType.X_WARP, "Bending", color, background));
        resList.add(initAssetsItem(context, "Noise", GPUFilterType.VIDEO_BAD_TV, "Bending", color, background));
        resList.add(initAssetsItem(context, "Spherical", GPUFilterType.VIDEO_SWIRL_BULGE_ANIM, "Bending", color, background));
        resList.add(initAssetsItem(context, "Ripple", GPUFilterType.VIDEO_WOBBLE, "Bending", color, background));

        color = Color.parseColor("#FFD837");
        resList.add(initAssetsSplitItem(context, "Disco", GPUFilterType.DISCO, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "RadialBlur", GPUFilterType.ZOOM_BLUE, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "Jitter", GPUFilterType.VIDEO_SHADER, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "DV Texture", GPUFilterType.VIDEO_SCANLINES, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "Describe", GPUFilterType.VIDEO_BIG2, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "OffsetBlur", GPUFilterType.VIDEO_BLUR, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "Spooky", GPUFilterType.SPOOKY, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "Detach", GPUFilterType.GHOST2, "Dynamic", color, background));
        resList.add(initAssetsItem(context, "Zoom", GPUFilterType.SCALE_ANIM, "Dynamic", color, background));

        color = Color.parseColor("#FFD837");
        resList.add(initAssetsSplitItem(context, "HueExclude", GPUFilterType.HUE_SATURATION, "Personality", color, background));
        resList.add(initAssetsItem(context, "Solarize", GPUFilterType.SOLARIZE, "Personality", color, background));
        resList.add(initAssetsItem(context, "Sobel1", GPUFilterType.VIDEO_SOBELW_EDGE, "Personality", color, background));
        resList.add(initAssetsItem(context, "Sobel2", GPUFilterType.VIDEO_SOBEL_EDGE, "Personality", color, background));
        resList.add(initAssetsItem(context, "Blood", GPUFilterType.RED_COLOR_INVERT, "Personality", color, background));
        resList.add(initAssetsItem(context, "X Ray", GPUFilterType.INVERT_FLASH, "Personality", color, background));
        resList.add(initAssetsItem(context, "ColorOverlay", GPUFilterType.VIDEO_DUOTONE, "Personality", color, background));
        resList.add(initAssetsItem(context, "Flash", GPUFilterType.LIGHTNING, "Personality", color, background));
        resList.add(initAssetsItem(context, "Grey", GPUFilterType.VIDEO_GRAY, "Personality", color, background));

        color = Color.parseColor("#9A5FF2");
        // From here on the five-argument overloads are used, and they supply -1, opaque white, as
        // the text color.
        resList.add(initAssetsSplitItem(context, "A9", GPUFilterType.VIDEO_PIXELATION, "A9", color));
        resList.add(initAssetsItem(context, "A10", GPUFilterType.VIDEO_SHARPEN, "A10", color));
        resList.add(initAssetsItem(context, "A11", GPUFilterType.VIDEO_TOON, "A11", color));
        resList.add(initAssetsItem(context, "A12", GPUFilterType.VIDEO_KUWAHARA, "A12", color));
        resList.add(initAssetsItem(context, "A13", GPUFilterType.VIDEO_EMBOSS, "A13", color));

        color = Color.parseColor("#FF8FC6");
        resList.add(initAssetsSplitItem(context, "MirrorLeft", GPUFilterType.LEFT_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "MirrorRight", GPUFilterType.RIGHT_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "MirrorUp", GPUFilterType.TOP_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "MirrorDown", GPUFilterType.BOTTOM_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "Mirror1", GPUFilterType.FOUR_RIGHT_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "Mirror2", GPUFilterType.FOUR_LEFT_MIRROR, "Mirror", color));
        resList.add(initAssetsItem(context, "MirrorSpin", GPUFilterType.BASE_KALEIDOSCOPE, "Mirror", color));


        color = Color.parseColor("#F25F5F");
    }


    /**
     * Delegates with text color -1, opaque white.
     */
    private AsyncIconResource initAssetsItem(Context context, String name, GPUFilterType g, String showText, int color) {
        return initAssetsItem(context, name, g, showText, color, -1);
    }


    private AsyncIconResource initAssetsSplitItem(Context context, String name, GPUFilterType g, String showText, int color) {
        return initAssetsSplitItem(context, name, g, showText, color, -1);
    }

    /**
     * Works like initAssetsItem but also sets id 2. The label text comes from the name argument,
     * and no icon type is set.
     */
    private AsyncIconResource initAssetsSplitItem(Context context, String name, GPUFilterType g, String showText, int color, int textColor) {
        AsyncIconResource res = new AsyncIconResource();
        res.setContext(context);
        res.setName(name);
        res.setFilterType(g);
        res.setTextColor(textColor);
        res.setIsShowText(true);
        res.setShowText(name);
        res.setId(2);
        res.setColor(color);
        return res;
    }

    /**
     * Uses color as the swatch and textColor for the label. The label text comes from the name
     * argument.
     */
    private AsyncIconResource initAssetsItem(Context context, String name, GPUFilterType g, String showText, int color, int textColor) {
        AsyncIconResource res = new AsyncIconResource();
        res.setContext(context);
        res.setName(name);
        res.setFilterType(g);
        res.setTextColor(textColor);
        res.setIsShowText(true);
        res.setShowText(name);
        res.setColor(color);
        return res;
    }

    /**
     * Disposes every entry but keeps the entries in the list and keeps the shared instance, so
     * later getRes calls still return these same disposed objects.
     */
    @Override
    public void dispose() {
        if (resList != null) {
            for (AsyncIconResource res : resList) {
                res.dispose();
            }
        }
    }

    /**
     * Builds an entry with a FILTERED icon, white label text and no id.
     */
    protected AsyncIconResource initAssetItem(String name, GPUFilterType filterType, String showText, int color) {
        AsyncIconResource res = new AsyncIconResource();
        res.setContext(mContext);
        res.setName(name);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.FILTERED);
        res.setFilterType(filterType);
        res.setIsShowText(true);
        res.setTextColor(Color.WHITE);
        res.setShowText(showText);
        return res;
    }

    /**
     * Same as the four-argument version, but the caller chooses the id and the text color.
     */
    protected AsyncIconResource initAssetItem(int id, String name, GPUFilterType filterType, String showText, int color, int textColor) {
        AsyncIconResource res = new AsyncIconResource();
        res.setContext(mContext);
        res.setName(name);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.FILTERED);
        res.setFilterType(filterType);
        res.setIsShowText(true);
        res.setTextColor(textColor);
        res.setShowText(showText);
        res.setId(id);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * A position out of range throws IndexOutOfBoundsException from the list.
     */
    @Override
    public AsyncIconResource getRes(int i) {
        return resList.get(i);
    }

    /**
     * Linear search that returns the first exact name match, or null.
     */
    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            if (res.getName().compareTo(name) == 0) return res;
        }
        return null;
    }

    /**
     * Gives false for every name.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Returns the position of the first entry whose filter type is identical to the argument. For
     * example, VIDEO_SWIRL gives 2, after NOFILTER at 0 and PSYCHEDLIC at 1. A type not in the
     * list also gives 0, the position of the NOFILTER entry, so an unknown effect maps to "none".
     */
    public int getIndexOf(GPUFilterType filterType) {
        for (int i = 0; i < resList.size(); i++) {
            if (resList.get(i).getFilterType() == filterType)
                return i;
        }

        return 0;
    }
}

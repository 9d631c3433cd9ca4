/*
 * Holds a fixed, ordered catalogue of mask brush entries, one MaskRes per MaskBrush.BrushType,
 * built once by the private constructor and shared through a lazily created singleton. Callers
 * address entries by list position through getRes, getCount and getBrushIndex, so the
 * constructor's insertion order is the index contract. getIconAssetsPath works the other way, from
 * an applied MaskDecor back to the asset icon of the entry whose mask type and brush type match
 * it.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;

import java.util.ArrayList;
import java.util.List;

import decor.MaskDecor;
import mobi.alriro.collagequick.materials.mask.MaskType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import mask.MaskStyle;
import mask.PuzzleMaskStyle;
import mask.RectMaskStyle;
import mask.RoundMaskStyle;

public class MosaicItemManager implements WBManager {

    /**
     * Created on the first getInstance call and kept afterwards; the Context passed on any later
     * call is ignored.
     */
    private static MosaicItemManager itemManager = null;
    private List<MaskRes> resList = new ArrayList<MaskRes>();

    public static MosaicItemManager getInstance(Context context) {
        if (itemManager == null) {
            itemManager = new MosaicItemManager(context);
        }
        return itemManager;
    }

    /**
     * Linear scan returning the first position whose brush type matches, or -1 when none does;
     * with the constructor's order BLUR gives 3 and COLOR gives 0.
     */
    public int getBrushIndex(MaskBrush.BrushType type) {
        for (int i = 0; i < resList.size(); i++) {
            MaskRes item = resList.get(i);
            if (item.getBrushType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every entry is registered as RECTANGLE with an asset icon; adding, removing or reordering
     * lines here shifts the indexes that getBrushIndex and getRes(int) hand out.
     */
    private MosaicItemManager(Context context) {
        MaskType maskType = MaskType.RECTANGLE;
        resList.add(initAssetsItem(context, "Color", "mask/icons/img_masic_mosaic.png", maskType, MaskBrush.BrushType.COLOR));
        resList.add(initAssetsItem(context, "Zoom", "mask/icons/img_masic_magnifier.png", maskType, MaskBrush.BrushType.ZOOM));
        resList.add(initAssetsItem(context, "Mosaic", "mask/icons/img_masic_mosaic.png", maskType, MaskBrush.BrushType.MOSAIC));
        resList.add(initAssetsItem(context, "Blur", "mask/icons/img_masic_blur.png", maskType, MaskBrush.BrushType.BLUR));
        resList.add(initAssetsItem(context, "Soiarize", "mask/icons/img_masic_hulk.png", maskType, MaskBrush.BrushType.SOLARIZE));
        resList.add(initAssetsItem(context, "Sobel", "mask/icons/img_masic_hulk.png", maskType, MaskBrush.BrushType.SOBEL));
        resList.add(initAssetsItem(context, "X Ray", "mask/icons/img_masic_hulk.png", maskType, MaskBrush.BrushType.X_RAY));
        resList.add(initAssetsItem(context, "Hulk", "mask/icons/img_masic_hulk.png", maskType, MaskBrush.BrushType.HUE_EXCLUDE));
        resList.add(initAssetsItem(context, "Style", "mask/icons/img_masic_style.png", maskType, MaskBrush.BrushType.COLOR_OVERLAY));
        resList.add(initAssetsItem(context, "BW", "mask/icons/img_masic_bw.png", maskType, MaskBrush.BrushType.B_W));
    }

    /**
     * Builds a plain MaskRes whose display name doubles as its tip name and whose icon is read
     * from assets.
     */
    private MaskRes initAssetsItem(Context context, String name, String iconPath, MaskType type, MaskBrush.BrushType brush) {
        MaskRes res = new MaskRes();
        res.setContext(context);
        res.setName(name);
        res.setTipsName(name);
        res.setMaskType(type);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconPath);
        res.setBrushType(brush);
        return res;
    }

    /**
     * Same setup as the plain variant but returns an SvgMaskRes, whose width, height and SVG path
     * are filled in before loadDataFromFile runs.
     */
    private MaskRes initAssetsItem(Context context, String name, String iconPath, MaskType type, MaskBrush.BrushType brush, float width, float height, String path) {
        SvgMaskRes res = new SvgMaskRes();
        res.setContext(context);
        res.setName(name);
        res.setTipsName(name);
        res.setMaskType(type);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconPath);
        res.setWidth(width);
        res.setHeight(height);
        res.setSvgPath(path);
        res.loadDataFromFile();
        res.setBrushType(brush);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Picks the mask type from the class of the decor's style, then returns the icon of the first
     * entry with that mask type and the decor brush's type; a style of any other class, or no
     * matching entry, yields null.
     */
    public String getIconAssetsPath(MaskDecor decor) {
        MaskStyle style = decor.getMaskStyle();
        if (style instanceof PuzzleMaskStyle) {
            for (MaskRes item : resList) {
                if (item.getMaskType() == MaskType.PUZZLE && item.getBrushType() == decor.getMaskBrush().getBrushType()) {
                    return item.getIconFileName();
                }
            }
        }

        if (style instanceof RectMaskStyle) {
            for (MaskRes item : resList) {
                if (item.getMaskType() == MaskType.RECTANGLE && item.getBrushType() == decor.getMaskBrush().getBrushType()) {
                    return item.getIconFileName();
                }
            }
        }

        if (style instanceof RoundMaskStyle) {
            for (MaskRes item : resList) {
                if (item.getMaskType() == MaskType.ROUND && item.getBrushType() == decor.getMaskBrush().getBrushType()) {
                    return item.getIconFileName();
                }
            }
        }

        return null;

    }

    @Override
    public MaskRes getRes(int index) {
        // The index is not range-checked, so List.get throws for a position outside 0 to
        // getCount() - 1.
        return resList.get(index);
    }

    @Override
    public MaskRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

}

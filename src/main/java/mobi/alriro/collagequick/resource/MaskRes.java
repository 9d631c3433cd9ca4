/*
 * A mask or brush choice that always counts as locally present: it has no download path or URL,
 * and it loads its icon bitmap directly from app resources or assets.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;

import mobi.alriro.ffplayerlib.player.AppContext;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.materials.mask.MaskType;
import mobi.alriro.ffplayerlib.resource.OnlineRes;

public class MaskRes extends OnlineRes {
    private MaskType maskType;
    private MaskBrush.BrushType brushType;
    // The hint shown for the brush; the mosaic list gives each brush its own name.
    private String tipsName;

    public void setTipsName(String tipsName) {
        this.tipsName = tipsName;
    }

    /**
     * No local file path or online URL is made for masks, so these return null.
     */
    @Override
    protected String createLocalFilePath(String packageid) {
        return null;
    }

    @Override
    protected String createOnlineUrl(String packageid) {
        return null;
    }

    @Override
    public boolean isLocalFileExists() {
        return true;
    }

    /**
     * Returns null when neither an icon file name nor an icon id (id -1) is set, and also for
     * location types other than RES and ASSERT. Each call loads a new bitmap; nothing is cached.
     */
    @Override
    public Bitmap getIconBitmap() {
        if (iconFileName == null && iconID == -1) {
            return null;
        }
        Bitmap bitmap = null;
        if (iconType == LocationType.RES) {
            bitmap = AssetBitmapLoader.loadResBitmap(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT) {
            // When memory is low, the asset icon is loaded through the sampled loader with a
            // sampling argument of 2.
            if (AppContext.isLowMemory) {
                bitmap = AssetBitmapLoader.loadSampledAssetBitmap(getResources(), iconFileName, 2);
            } else {
                bitmap = AssetBitmapLoader.loadAssetBitmap(getResources(), iconFileName);
            }
        }
        return bitmap;
    }

    public MaskBrush.BrushType getBrushType() {
        return brushType;
    }

    public void setBrushType(MaskBrush.BrushType brushType) {
        this.brushType = brushType;
    }

    public MaskType getMaskType() {
        return maskType;
    }

    public void setMaskType(MaskType maskType) {
        this.maskType = maskType;
    }
}

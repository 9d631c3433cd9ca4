/*
 * A background resource that adds a category, a display name and a usable flag to the library
 * image resource. It loads asset bitmaps with a reduced sampling factor on devices the application
 * marks as low or middle memory.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;
import android.util.Log;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

public class BgImageRes extends WBImageRes {

	/**
	 * Defaults to IMAGE, so an entry whose category is never set is grouped as IMAGE by
	 * BgImageManager.
	 */
	private BgResType bgType = BgResType.IMAGE;
	private String showName;
	/**
	 * Stays false until setCanUse is called.
	 */
	private boolean isCanUse;

	@Override
	public Bitmap getIconBitmap() {
		// For asset icons the low-memory flag is checked first, so a device flagged as both low
		// and middle memory gets factor 4. Non-asset icons fall back to the superclass.
		if (getIconType() == WBRes.LocationType.ASSERT) {
			if (CollageQuickApplication.isLowMemoryDevice) {
				return AssetBitmapLoader.loadSampledAssetBitmap(getResources(), getIconFileName(), 4);
			}
			if (CollageQuickApplication.isMiddleMemoryDevice) {
				return AssetBitmapLoader.loadSampledAssetBitmap(getResources(), getIconFileName(), 2);
			}
			return AssetBitmapLoader.loadAssetBitmap(getResources(), getIconFileName());
		}
		return super.getIconBitmap();
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		// Without a location type there is nothing to load, so null is returned.
		if (imageType == null) {
			return null;
		}
		if (imageType == WBRes.LocationType.ASSERT) {
			// Only the low-memory flag reduces the full image, with factor 2; middle-memory
			// devices load it whole, unlike the icon.
			if (CollageQuickApplication.isLowMemoryDevice) {
				Bitmap bitmap = AssetBitmapLoader.loadSampledAssetBitmap(getResources(), imageFileName, 2);
				Log.e("BgImageRes", "2");
				return bitmap;
			} else  {
				Bitmap bitmap = AssetBitmapLoader.loadAssetBitmap(getResources(), imageFileName);
				Log.e("BgImageRes", "1");
				return bitmap;
			}
		} else {
			return super.getLocalImageBitmap();
		}
	}

	public BgResType getBgType() {
		return bgType;
	}

	public void setBgType(BgResType bgType) {
		this.bgType = bgType;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getShowName() {
		return showName;
	}

	public void setCanUse(boolean canUse) {
		isCanUse = canUse;
	}

	public boolean isCanUse() {
		return isCanUse;
	}

}

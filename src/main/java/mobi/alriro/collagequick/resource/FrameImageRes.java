/*
 * Describes one frame choice: its group, its image path, a class name and a usable flag, on top of
 * the shared image-resource data. When the icon is bundled in assets, it picks how to load that
 * icon from the device memory flags on the application.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * 边框图片信息
 *
 */
public class FrameImageRes extends WBImageRes {

	/**
	 * Image path for bundled frames; FrameImageManager sets it only through its asset builders.
	 */
	private String frameImagePath;
	private String className;
	private boolean isCanUse;
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isCanUse() {
		return isCanUse;
	}
	public void setCanUse(boolean isCanUse) {
		this.isCanUse = isCanUse;
	}


	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}

	public String getFrameImagePath() {
		return frameImagePath;
	}
	public void setFrameImagePath(String frameImagePath) {
		this.frameImagePath = frameImagePath;
	}





	/**
	 * The low-memory flag is checked first, so it wins if both flags are set. In that case the
	 * loader gets 4 as a third argument, middle-memory devices get 2, and other devices use the
	 * loader's two-argument form.
	 */
	@Override
	public Bitmap getIconBitmap() {
		if(getIconType() == WBRes.LocationType.ASSERT){
			if(CollageQuickApplication.isLowMemoryDevice){
				return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName(), 4);
			}else if(CollageQuickApplication.isMiddleMemoryDevice){
				return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName(), 2);
			}else{
				return AssetBitmapLoader.loadBitmap(getResources(), getIconFileName());
			}
		}
		// Icons that are not of the ASSERT type, such as ONLINE ones, are left to the parent
		// class.
		return super.getIconBitmap();
	}


}

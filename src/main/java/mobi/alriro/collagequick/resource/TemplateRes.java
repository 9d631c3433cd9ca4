/*
 * Describes one layout animation template by storing its TemplateType and a selected-state icon
 * path. It lazily loads and caches two bitmaps: the normal icon through the inherited icon
 * settings and the selected icon from assets. dispose recycles both caches, and each getter
 * reloads its bitmap on the next call after a recycle.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import image.AssetBitmapLoader;

import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import mobi.alriro.lib.resource.WBRes;

public class TemplateRes extends WBRes{

	public LayoutTemplate.TemplateType getTemplateType() {
		return templateType;
	}

	public void setTemplateType(LayoutTemplate.TemplateType type) {
		this.templateType = type;
	}

	private LayoutTemplate.TemplateType templateType;

	
	private String selectedIconPath;
	
	private Bitmap iconBitmap;
	
	private Bitmap selectBitmap;

	public void dispose(){
		if(selectBitmap != null && !selectBitmap.isRecycled()){
			selectBitmap.recycle();
			selectBitmap = null;
		}
		if(iconBitmap != null && !iconBitmap.isRecycled()){
			iconBitmap.recycle();
			iconBitmap = null;
		}
		
	}
	
	public String getSelectedIconPath() {
		return selectedIconPath;
	}

	public void setSelectedIconPath(String selectedIconPath) {
		this.selectedIconPath = selectedIconPath;
	}

	@Override
	public Bitmap getIconBitmap() {
		// A bitmap that was never loaded or was recycled is reloaded: RES uses iconID, ASSERT uses
		// iconFileName, and any other type leaves null.
		if(iconBitmap == null || iconBitmap.isRecycled()){
			this.iconBitmap =null;
			if(iconFileName!=null || iconID !=-1){
				if(iconType == LocationType.RES){
					this.iconBitmap = AssetBitmapLoader.loadResourceBitmap(getResources(), iconID);
				}else if(iconType == LocationType.ASSERT){
					this.iconBitmap = AssetBitmapLoader.loadAssetBitmap(getResources(), iconFileName);
				}
			}
		}
		return iconBitmap;
	}
	public Bitmap getSelectedIcon() {
		// The selected icon is always read from assets, whatever iconType says.
		if (this.selectedIconPath == null) {
			return null;
		}
		if(selectBitmap == null ||  selectBitmap.isRecycled()){
			this.selectBitmap = AssetBitmapLoader.loadAssetBitmap(getResources(), this.selectedIconPath);
		}
		return selectBitmap;
	}

}

/*
 * An icon-only resource carrying the GLBlendMode that a blend choice stands for. Its icon loads
 * from app resources or assets, sampled with factor 2 when AppContext reports low memory.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import mobi.alriro.ffplayerlib.player.AppContext;

import image.AssetBitmapLoader;

import mobi.alriro.lib.resource.WBRes;

public class BlendModelRes extends WBRes {

	private GLBlendMode blendMode;


	@Override
	public Bitmap getIconBitmap(){

		// With neither a file name nor a resource id there is nothing to load, so null is returned
		// before the location type is checked.
		if (iconFileName == null && iconID == -1) {
			return null;
		}
		// RES icons load by iconID, ASSERT icons by file name, and any other location type yields
		// null.
		if (iconType == LocationType.RES) {
			return AssetBitmapLoader.loadResourceBitmap(getResources(), iconID);
		} else if (iconType == LocationType.ASSERT) {
			// This flag comes from AppContext, not from the application flags BgImageRes reads.
			if(AppContext.isLowMemory){
				return AssetBitmapLoader.loadSampledAssetBitmap(getResources(), iconFileName, 2);
			}else{
				return AssetBitmapLoader.loadAssetBitmap(getResources(), iconFileName);
			}
		} else {
			return null;
		}
	}

	public GLBlendMode getBlendMode(){
		return blendMode;
	}

	public void setBlendMode(GLBlendMode blendMode) {
		this.blendMode = blendMode;
	}
}

/*
 * Watermark resource that adds a selected-state icon path to WBImageRes and treats two watermarks
 * as equal when both have the same non-null name.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;

import image.AssetBitmapLoader;

import mobi.alriro.lib.resource.WBImageRes;

public class WatermarkRes extends WBImageRes {
	private String selectedFileName;

	public WatermarkRes() {

	}

	public WatermarkRes(String name) {
		this.setName(name);
	}

	public String getSelectedFileName() {
		return selectedFileName;
	}

	public void setSelectedFileName(String selectedFileName) {
		this.selectedFileName = selectedFileName;
	}

	/**
	 * Decodes the selected icon from assets on every call, and returns null when no path is set.
	 */
	public Bitmap getSelectedIcon() {
		if (selectedFileName != null) {
			return AssetBitmapLoader.loadBitmap(getResources(), selectedFileName);
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// If either name is null the result is false; objects that are not watermarks fall back to
		// the parent comparison.
		if (o instanceof WatermarkRes) {
			WatermarkRes mo = (WatermarkRes) o;
			if (mo.getName() != null && this.getName() != null) {
				return this.getName().equals(mo.getName());
			}
			return false;
		}
		return super.equals(o);
	}
}

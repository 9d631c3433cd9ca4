/*
 * Sticker item with a group zip URL, an icon URL and a local path. getOriginalPath places the
 * stored relative path in the "sticker/" folder of ONLINE_MATERIAL_PATH.
 */
package mobi.alriro.collagequick.resource;

import sticker.StickerItemRes;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class OnLineStickerRes extends StickerItemRes {

	private String originalPath;

	private String groupZipUrl;
	private String iconUrl;

	public String getGroupZipUrl() {
		return groupZipUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getOriginalPath() {
		// Example: "a/1.png" becomes ONLINE_MATERIAL_PATH + "sticker/a/1.png".
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("sticker/").append(originalPath).toString();
	}

	public void setGroupZipUrl(String groupZipUrl) {
		this.groupZipUrl = groupZipUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}

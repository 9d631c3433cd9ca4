/*
 * Holds a downloadable frame's metadata. The remote getters prefix the stored relative names with
 * a fixed grid host. The local getters build paths under ONLINE_MATERIAL_PATH, nested first by
 * group name and then by name.
 */
package mobi.alriro.collagequick.resource;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class OnLineFrameImageRes extends FrameImageRes 
{



	/**
	 * Stored as a relative fragment; getIconUrl prepends the host, and an unset value yields a URL
	 * ending in "null".
	 */
	private String iconUrl;

	/**
	 * Also relative; getOriginUrl joins it to the same host prefix.
	 */
	private String originUrl;

	private int itemCount;

	private String originalPath;

	private String saveOriginPath;

	private String saveOriginFilePath;
   // 下载标识
	private boolean isDownload;

	public String getIconUrl() {
		return new StringBuffer("https://resources.example/grid/")
				.append(iconUrl)
				.toString();
	}

	public int getItemCount() {
		return itemCount;
	}

	public String getOriginUrl() {
		return new StringBuffer("https://resources.example/grid/")
				.append(originUrl)
				.toString();
	}

	/**
	 * 原始图片在本地路径
     */
	public String getOriginalPath() {
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append(originalPath).toString();
	}

	/**
	 * 原始图片压缩包在本地路径(不包含文件名)
     */
	public String getSaveOriginFilePath() {
		// Example: group "A", name "f1" gives ONLINE_MATERIAL_PATH + "frame/A/f1/original".
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("frame/"+getGroupName()+"/"+getName()+"/original").toString();
	}

	/**
	 * 原始图片保存在本地路径
     */
	public String getSaveOriginPath() {
		// The zip lies beside the extracted folder, under the same group and name.
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("frame/"+getGroupName()+"/"+getName()+"/original.zip").toString();
	}

	public boolean isDownload() {
		return isDownload;
	}
	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}


	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public void setOriginalPath(String path) {
		this.originalPath = path;
	}

	public void setSaveOriginPath(String path) {
		this.saveOriginPath = path;
	}

}

/*
 * Describes one downloadable background, or a group of them through a child list, and turns its
 * metadata into local file paths and remote item URLs. Every local path starts with
 * CollageQuickApplication.ONLINE_MATERIAL_PATH. Per-item local paths and remote URLs both use
 * formatItemIndex and normalizeSuffix, so a file fetched from getRemoteOriginItemUrl(i) and the
 * path from getSaveOriginItemPath(i) end in the same "NN.suffix" name. getLocalImageBitmap decodes
 * the file at getOriginalPath. Image entries are returned as decoded. Other entries are tiled at
 * half scale onto a square canvas whose size depends on the device memory class.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 背景图片资源
 */
public class OnLineBgImageRes extends BgImageRes 
{

	/**
	 * Child entries returned by getList; setList stores the given list reference.
	 */
	private List<OnLineBgImageRes> list;

	/**
	 * Stored relative to ONLINE_MATERIAL_PATH; getOriginalPath adds that prefix.
	 */
	private String originalPath;

	/**
	 * Base URL for single items; getRemoteOriginItemUrl trims surrounding whitespace and trailing
	 * slashes before joining.
	 */
	private String originUrl;

	private int itemCount;

	private String saveOriginPath;

	private String saveOriginFilePath;

	private String groupName;

	private String iconUrl;

	private String materialId;

	private String quickGridBgId;

	private String resourceRootUrl;

	/**
	 * Raw suffix as set; getOriginItemSuffix normalizes it and falls back to "webp".
	 */
	private String originItemSuffix;

	/**
	 * When true, item numbers get three digits ("001"); otherwise two ("01").
	 */
	private boolean use000ItemName;

	/**
	 * Chooses between plain decoding and square tiling in getLocalImageBitmap.
	 */
	private boolean isImage;
	private boolean isVideo; // 是否是视频格式的
	private boolean zipOriginal;

	/**
	 * @return 组名称
	 */
	public String getGroupName() {
		return groupName;
	}
	/**
	 * @return 图标地址
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	/**
	 * @return 原始大小图片的数量
	 */
	public int getItemCount() {
		return itemCount;
	}
	/**
	 * @return 子背景资源列表
	 */
	public List<OnLineBgImageRes> getList() {
		return list;
	}

	@Override
    public Bitmap getLocalImageBitmap() {
		//图片类型按原始大小解码
        if (isImage) {
            // Decoded at the file's own size; BitmapFactory returns null when the file is missing
            // or unreadable.
            return BitmapFactory.decodeFile(getOriginalPath());
        } else {
            int imageW;
            int imageH;
            // The canvas side comes from the memory flags: 1440, 1080 or 800 px. Height copies
            // width, so the result is always square.
            if (CollageQuickApplication.islargeMemoryDevice) {
                imageW = 1440;
            } else if (CollageQuickApplication.isMiddleMemoryDevice) {
                imageW = 1080;
            } else {
                imageW = 800;
            }
            imageH = imageW;
            // If decoding fails, the shader is skipped and drawPaint fills the canvas with the
            // paint's default colour.
            Bitmap bitmap = BitmapFactory.decodeFile(getOriginalPath());

            // 以半尺寸平铺原图，填满正方形画布
            Bitmap blurBitmap = Bitmap.createBitmap(imageW, imageH, Bitmap.Config.ARGB_8888);
            Paint blurPaint = new Paint();
            if (bitmap != null && !bitmap.isRecycled()) {
                // REPEAT on both axes tiles the source. The 0.5 local matrix draws each tile at
                // half size. For example, a 400x400 source gives 200x200 tiles, about 5.4 per row
                // on a 1080 canvas.
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                blurPaint.setShader(shader);
                Matrix matrix = new Matrix();
                matrix.setScale( 0.5f, 0.5f);
                shader.setLocalMatrix(matrix);
            }
            blurPaint.setAntiAlias(true);
            Canvas blurCanvas = new Canvas(blurBitmap);
            blurCanvas.drawPaint(blurPaint);
            // The shader is detached so the paint no longer references the source bitmap before it
            // is recycled.
            blurPaint.setShader(null);

            if (bitmap != null && !bitmap.isRecycled()) {
                // Only the tiled copy is returned, so the decoded source is recycled here. The
                // caller owns the new bitmap.
                bitmap.recycle();
            }

            return blurBitmap;
        }
	}

	/**
	 * @return 返回素材images id
	 */
	public String getMaterialId() {
		return materialId;
	}
	/**
	 * @return 原始大小单帧图片后缀，例如 webp/png
	 */
	public String getOriginItemSuffix() {
		return normalizeSuffix(originItemSuffix);
	}
	/**
	 * @return 原始大小的图片资源路径地址
	 */
	public String getOriginUrl() {
		return originUrl;
	}
	/**
	 * @return 原始大小的图片在本地路径
	 */
	public String getOriginalPath() {
		// Plain concatenation; if originalPath was never set, the path ends in the text "null".
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append(originalPath).toString();
	}
	/**
	 * 背景主图id
     */
	public String getQuickGridBgId() {
		return quickGridBgId;
	}

	/**
	 * Example: originUrl "base/", index 3, use000ItemName false, suffix ".PNG" gives
	 * "base/03.png". Returns "" when originUrl is null or blank.
	 */
	public String getRemoteOriginItemUrl(int index) {
		String baseUrl = stripTrailingSlash(getOriginUrl());
		if (TextUtils.isEmpty(baseUrl)) {
			return "";
		}
		return baseUrl + "/" + formatItemIndex(index) + "." + getOriginItemSuffix();
	}

	public String getResourceRootUrl() {
		return resourceRootUrl;
	}

	/**
	 * 原始图片压缩包在本地路径(不包含文件名)
     */
	public String getSaveOriginFilePath() {
		// Built from getName rather than any stored field, so renaming the resource moves the
		// folder.
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("background/"+getName()+"/original").toString();
	}

	/**
	 * Uses the same index and suffix rules as getRemoteOriginItemUrl, so local and remote item
	 * names match.
	 */
	public String getSaveOriginItemPath(int index) {
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH)
				.append("background/"+getName()+"/original/")
				.append(formatItemIndex(index))
				.append(".")
				.append(getOriginItemSuffix())
				.toString();
	}

	/**
	 * 原始图片保存在本地路径
     */
	public String getSaveOriginPath() {
		// The zip sits beside the "original" folder from getSaveOriginFilePath.
		return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("background/"+getName()+"/original.zip").toString();
	}

	public boolean isImage() {
		return isImage;
	}

	public boolean isUse000ItemName() {
		return use000ItemName;
	}

	public boolean isVideo() {
		return isVideo;
	}

	/**
	 * 是否压缩了
     */
	public boolean isZipOriginal() {
		return zipOriginal;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setList(List<OnLineBgImageRes> list) {
		this.list = list;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public void setOriginItemSuffix(String originItemSuffix) {
		this.originItemSuffix = originItemSuffix;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public void setOriginalPath(String path) {
		this.originalPath = path;
	}

	public void setQuickGridBgId(String quickGridBgId) {
		this.quickGridBgId = quickGridBgId;
	}

	public void setResourceRootUrl(String resourceRootUrl) {
		this.resourceRootUrl = resourceRootUrl;
	}

	public void setSaveOriginPath(String path) {
		this.saveOriginPath = path;
	}

	public void setUse000ItemName(boolean use000ItemName) {
		this.use000ItemName = use000ItemName;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public void setZipOriginal(boolean zipOriginal) {
		this.zipOriginal = zipOriginal;
	}

	/**
	 * Indices below 1 are clamped to 1, so 0 and 1 give the same name. Locale.US keeps ASCII
	 * digits. The width is a minimum, so 123 stays "123".
	 */
	private String formatItemIndex(int index) {
		int realIndex = Math.max(1, index);
		if (use000ItemName) {
			return String.format(Locale.US, "%03d", realIndex);
		}
		return String.format(Locale.US, "%02d", realIndex);
	}

	/**
	 * Null or blank input returns "webp". Otherwise the value is trimmed, lowercased and stripped
	 * of all leading dots, so " ..WEBP" becomes "webp".
	 */
	private String normalizeSuffix(String suffix) {
		if (suffix == null) {
			return "webp";
		}
		String value = suffix.trim().toLowerCase(Locale.US);
		while (value.startsWith(".")) {
			value = value.substring(1);
		}
		if (value.isEmpty()) {
			return "webp";
		}
		return value;
	}

	/**
	 * Null becomes "". All trailing slashes are removed, so the caller's single "/" is the only
	 * separator.
	 */
	private String stripTrailingSlash(String url) {
		String value = url == null ? "" : url.trim();
		while (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
}

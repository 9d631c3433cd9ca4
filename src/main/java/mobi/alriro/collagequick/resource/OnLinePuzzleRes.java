/*
 * Describes a downloadable layout template. The icon and zip URLs come from direct values when
 * set, and otherwise from a fixed grid host plus a relative name. Local files live under
 * ONLINE_MATERIAL_PATH + "magzines/<name>". After the zip is saved and unpacked there,
 * loadDataFromSdcardFile reads the layout JSON from the extracted folder into the jsonObject
 * inherited from PuzzleRes. The download and downloading flags are plain state for callers to
 * track progress.
 */
package mobi.alriro.collagequick.resource;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import mobi.alriro.collagequick.application.CollageQuickApplication;

import org.json.JSONObject;

public class OnLinePuzzleRes extends PuzzleRes{

    private String iconUrl;

    /**
     * Full URL set through setIconUrlDirect; when non-null it replaces the host-built icon URL.
     */
    private String iconUrlDirect;

    /**
     * Full zip URL; when non-null, getOriginUrl returns it instead of the host-built URL.
     */
    private String zipUrl;

    private int itemCount;

    private String originUrl;

    private String originalPath;

    private String saveOriginPath;

    private String saveOriginFilePath;

    private boolean isDownload;

    /**
     * Set and read only through setDownloading and isDownloading.
     */
    private boolean isDownloading;
    public String getIconUrl() {
        // Any non-null direct value wins, even an empty one.
        if (iconUrlDirect != null) {
            return iconUrlDirect;
        }
        return new StringBuffer("https://resources.example/grid/")
                .append(iconUrl)
                .toString();
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getOriginUrl() {
        // Same precedence as the icon: a set zipUrl takes priority over originUrl.
        if (zipUrl != null) {
            return zipUrl;
        }
        return new StringBuffer("https://resources.example/grid/")
                .append(originUrl).toString();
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
        // This is the folder the downloaded zip is unpacked into, so the layout file ends up
        // beneath it.
        return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("magzines/"+getName()+"/original").toString();
    }

    /**
     * 原始图片保存在本地路径
     */
    public String getSaveOriginPath() {
        return new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append("magzines/"+getName()+"/original.zip").toString();
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public boolean isDownload() {
        return isDownload;
    }


    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 从本地存储中已解压的排版文件加载排版数据到jsonObject
     */
    public void loadDataFromSdcardFile() {
        // Inserts this resource's name after "magzines/". For example,
        // "magzines/magzine_07/magzinedata.json" with name "x" becomes
        // "magzines/x/magzine_07/magzinedata.json". String.replace rewrites every occurrence.
        if (!TextUtils.isEmpty(getLayoutPath())) {
            String path=getLayoutPath().replace("magzines/"
                ,new StringBuffer("magzines/").append(getName()).append("/"));
            String filepath = new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH).append(path).toString();
            BufferedReader bin = null;
            try {
                StringBuilder sb = new StringBuilder();

                FileInputStream in = new FileInputStream(filepath);
                // Lines are joined without newlines; JSON parsing does not depend on them.
                bin = new BufferedReader(new InputStreamReader(in), 4*1024);
                String line = bin.readLine();
                while (line != null) {
                    sb.append(line);
                    line = bin.readLine();
                }
                // jsonObject is replaced only after the whole file parses. A missing file or bad
                // JSON prints the exception and keeps the previous value.
                jsonObject = new JSONObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the wrapped FileInputStream.
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }
    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconUrlDirect(String iconUrl) {
        this.iconUrlDirect = iconUrl;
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

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}

/*
 * Plain mutable holder describing one entry in a list of items: its label text, a file path, a Uri
 * and its string form, a background image resource, a custom color and download state, with no
 * logic beyond getters and setters. Nothing is validated or kept in sync: uri and uriString are
 * set independently, downloadProgress accepts any int, and customColor is stored as given.
 */
package mobi.alriro.collagequick.bean;

import android.net.Uri;

import mobi.alriro.collagequick.resource.BgImageRes;

public class ChildEntity {
    private String child;
    private String path;
    private boolean colorPickerEntry;
    private boolean download;
    private Uri uri;
    private String uriString;
    private int downloadProgress;
    private int customColor;
    private BgImageRes bgImageRes;

    public BgImageRes getBgImageRes() {
        return bgImageRes;
    }

    public void setBgImageRes(BgImageRes bgImageRes) {
        this.bgImageRes = bgImageRes;
    }

    /**
     * Leaves every field at its Java default: strings, uri and bgImageRes null, both flags false,
     * progress and color 0. Readers must therefore handle unset values.
     */
    public ChildEntity() {
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isColorPickerEntry() {
        return colorPickerEntry;
    }

    public void setColorPickerEntry(boolean colorPickerEntry) {
        this.colorPickerEntry = colorPickerEntry;
    }

    public Uri getUri()
    {
        return uri;
    }
    public void setUri(Uri uri)
    {
        this.uri = uri;
    }
    public String getUriString()
    {
        return uriString;
    }
    public void setUriString(String uriString)
    {
        this.uriString = uriString;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getCustomColor() {
        return customColor;
    }

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }
}

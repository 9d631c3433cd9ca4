/*
 * Holds display data for a sticker group whose icon and archive are fetched remotely. It stores a
 * background color, an item count, and relative icon and archive locations. The getters turn those
 * locations into full addresses under one fixed base. Local save paths are not stored but built
 * from the shared material directory and the group name.
 */
package mobi.alriro.collagequick.resource;

import sticker.StickerGroupRes;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class GiphyPlaceholderRes extends StickerGroupRes {

    private int backgroundColor;

    private String iconUrl;

    private String originUrl;

    private String saveOriginPath;

    private String saveOriginFilePath;

    private int itemCount;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Prefixes the stored value with the fixed base every time it is read. The setter should
     * therefore get only the relative part; a full address would be prefixed twice.
     */
    public String getIconUrl() {
        String sb = "https://resources.example/grid/" +
                iconUrl;
        return sb;
    }

    public int getItemCount() {
        return itemCount;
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

    /**
     * Built the same way as getIconUrl, from the stored relative archive location.
     */
    public String getOriginUrl() {
        String sb = "https://resources.example/grid/" +
                originUrl;
        return sb;
    }

    /**
     * Built from the material directory, then "sticker/", the group name and "/original.zip". For
     * a group named Fun this gives the directory followed by sticker/Fun/original.zip.
     */
    public String getSaveOriginPath() {
        StringBuffer sb = new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH);
        sb.append("sticker/").append(getName()).append("/original.zip");
        return sb.toString();
    }

    /**
     * Gives the same path as getSaveOriginPath without the ".zip" suffix, so for Fun it ends in
     * sticker/Fun/original next to the zip file.
     */
    public String getSaveOriginFilePath() {
        StringBuffer sb = new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH);
        sb.append("sticker/").append(getName()).append("/original");
        return sb.toString();
    }

}

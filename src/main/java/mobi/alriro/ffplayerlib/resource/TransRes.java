/*
 * Holds one video transition choice: a GPU filter type plus display data (group, color, purchase
 * name) and an optional selected-state icon read from assets when asked for. Equality looks only
 * at the filter type, so resources differing in every other field still compare equal.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import image.AssetBitmapLoader;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;

public class TransRes extends WBRes {

    private GPUFilterType videoTransType;

    private String selectedIconPath;//选中图标路径

    public GPUFilterType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(GPUFilterType videoTransType) {
        this.videoTransType = videoTransType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TransRes) {
            // Compared with ==, so two resources that both have no filter type set also count as
            // equal.
            return videoTransType == ((TransRes)o).getVideoTransType();
        } else {
            return false;
        }
    }

    private String groupName;
    private int color;

    // The purchase/unlock name the transition is sold under (TransitionManager sets it with its
    // BuyMaterial).
    private String buyName;

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public Bitmap getSelectedIcon() {
        // With no path set there is nothing to load, so callers must handle a null icon.
        if (selectedIconPath == null) {
            return null;
        }
        // Loads from the path on every call; the bitmap is not kept in a field.
        return AssetBitmapLoader.loadBitmap(getResources(), selectedIconPath);
    }
}

/*
 * Expands one sticker group into its individual sticker items, deciding in the constructor where
 * they come from. An ON_LINE group that is an OnLineBannerRes yields one OnLineStickerRes per
 * numbered item, with names and paths derived from the banner, while any other type lists the
 * files in that type's assets folder. The resulting list is read through the WBManager accessors
 * by position or by name, or handed out directly by getResList.
 */
package mobi.alriro.collagequick.resource;

import android.content.Context;

import sticker.StickerGroupRes;
import sticker.StickerItemRes;

import stickertype.StickerType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 分组Manager
 */
public class NewStickerManager implements WBManager {

    private Context mContext;
    private List<StickerItemRes> resList;

    private StickerType type;

    private int column = 5;

    public NewStickerManager(Context context, StickerGroupRes group) {
        this.mContext = context;

        type = group.getTypeEnum();
        // Returning here skips creating resList, so the accessors below require a group that
        // carries a type enum.
        if (type == null) {
            return;
        }

        this.resList = new ArrayList<>();
        switch (type) {
            case ON_LINE:
                resList.clear();
                // An ON_LINE group of any other class leaves the list empty.
                if (group instanceof OnLineBannerRes) {
                    OnLineBannerRes onLineBanner = (OnLineBannerRes) group;
                    int itemCount = onLineBanner.getItemCount();
                    String iconItemSuffix = onLineBanner.getIconItemSuffix();
                    String originItemSuffix = onLineBanner.getOriginItemSuffix();
                    // Items are numbered from 1 to itemCount inclusive; a count of 0 or less adds
                    // nothing.
                    for (int i = 1; i <= itemCount; i++) {
                        // For group cats, item 2, two-digit naming and unset suffixes this yields
                        // name cats_2, icon resourceRootUrl/icon/02.webp and original
                        // cats/original/02.webp, the original being a path relative to the group
                        // name rather than a URL.
                        String itemIndexName = onLineBanner.getItemIndexName(i);
                        String itemName = new StringBuffer(group.getName())
                                .append("_")
                                .append(i)
                                .toString();
                        String iconFile = new StringBuffer(onLineBanner.getResourceRootUrl())
                                .append("/icon/")
                                .append(itemIndexName)
                                .append(".")
                                .append(iconItemSuffix)
                                .toString();
                        String originFile = new StringBuffer(group.getName())
                                .append("/original/")
                                .append(itemIndexName)
                                .append(".")
                                .append(originItemSuffix)
                                .toString();
                        // Every item carries the banner's shared origin URL as its group zip URL.
                        StickerItemRes stickerItemRes = initOnLineItem(
                                context,
                                itemName,
                                iconFile,
                                originFile,
                                onLineBanner.getOriginUrl(),
                                WBRes.LocationType.ONLINE);
                        resList.add(stickerItemRes);
                    }
                }
                break;
            default:
                resList.clear();
                try {
                    // Each entry of the type's assets folder becomes one sticker; for folder d and
                    // file a.png the name is d_a.png and both icon and image point at d/a.png.
                    for (String item : context.getAssets().list(type.getAssetsDir())) {
                        StickerItemRes stickerItemRes = initAssetsItem(
                                context,
                                type.getAssetsDir() + "_" + item,
                                type.getAssetsDir() + "/" + item,
                                type.getAssetsDir() + "/" + item,
                                WBRes.LocationType.ASSERT);
                        resList.add(stickerItemRes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private StickerItemRes initAssetsItem(Context context, String name, String icon, String imagePath, WBRes.LocationType iconType) {
        StickerItemRes res = new StickerItemRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(iconType);
        res.setIconFileName(icon);
        res.setImageFileName(imagePath);
        res.setImageType(iconType);
        return res;
    }

    /**
     * Unlike the asset items no icon type is set; the icon is addressed by URL and the image type
     * marks the item as online.
     */
    private OnLineStickerRes initOnLineItem(
            Context context,
            String name,
            String iconPath,
            String originalPath,
            String groupZipUrl,
            WBRes.LocationType iconType) {
        OnLineStickerRes res = new OnLineStickerRes();
        res.setContext(context);
        res.setName(name);
        res.setIconUrl(iconPath);
        res.setOriginalPath(originalPath);
        res.setImageType(iconType);
        res.setGroupZipUrl(groupZipUrl);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Exact, case-sensitive name match where the first hit wins and null means no match; a
        // null argument makes String.compareTo throw.
        for (int index = 0; index < resList.size(); index++) {
            WBRes item = resList.get(index);
            if (item.getName().compareTo(name) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller show up in getCount and getRes.
     */
    public List<StickerItemRes> getResList() {
        return resList;
    }

    public StickerType getType() {
        return type;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}

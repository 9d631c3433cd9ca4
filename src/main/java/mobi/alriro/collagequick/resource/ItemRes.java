/*
 * Holds one home-screen entry: a name, a title, a background and an icon resource id, and a type.
 */
package mobi.alriro.collagequick.resource;

import mobi.alriro.lib.resource.WBRes;

public class ItemRes extends WBRes {

    public enum Type {
        COLLAGE, SCRAP, TEMPLATE, AD
    }

    private String name;
    private String title;
    private int bgRes;
    private int drawable;
    private Type itemType;
    private boolean isAd;

    public ItemRes(String name, String title, int bgRes, int drawable, Type itemType) {
        this.bgRes = bgRes;
        this.drawable = drawable;
        this.name = name;
        this.title = title;
        this.itemType = itemType;
        // The ad flag is derived once from the type, so only items built as AD report isAd true.
        this.isAd = itemType == Type.AD;
    }

    public int getBgRes() {
        return bgRes;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Returns this class's own name field, which only the constructor sets.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Type getItemType() {
        return itemType;
    }

    public boolean isAd() {
        return isAd;
    }
}

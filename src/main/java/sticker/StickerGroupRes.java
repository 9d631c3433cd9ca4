package sticker;

import mobi.alriro.lib.resource.WBImageRes;

import stickertype.StickerType;

/**
 * One group (tab) of the sticker panel: its banner icon and image, its kind, the icon scale of its
 * grid and whether a locked group has been unlocked (canUse) in this session.
 */
public class StickerGroupRes extends WBImageRes {

    private StickerType typeEnum;
    private boolean canUse;
    private float scale;
    private String[] groups;
    private String groupsKey;

    public StickerType getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(StickerType typeEnum) {
        this.typeEnum = typeEnum;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    /** Scale of the stickers' icons in the grid; 0 keeps the grid's default size. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Names of the sub-groups this group lists, and the key they are stored under. */
    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    public void setGroupsKey(String groupsKey) {
        this.groupsKey = groupsKey;
    }
}

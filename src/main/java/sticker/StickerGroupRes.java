package sticker;

import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

/**
 * A sticker that stands for a group: the image paths of the stickers it brings (groups), the key
 * the group is known by and the category it belongs to.
 */
public class StickerGroupRes extends StickerImageRes {

    private String[] groups;
    private String groupsKey;
    private StickerTypeEnum typeEnum;

    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    public void setGroupsKey(String groupsKey) {
        this.groupsKey = groupsKey;
    }

    public StickerTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(StickerTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }
}

package mobi.alriro.newsticker.resources.res;

import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

/**
 * A sticker of the store that stands for a group (popular category): the image paths of the
 * stickers it brings, the key the group is known by and its category. The editor's sticker panel
 * has its own group class (sticker.StickerGroupRes, typed by stickertype.StickerType).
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

    public void setTypeEnum(StickerTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }
}

package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A picture sticker: its image file, the group it belongs to, the width it is shown at in a list,
 * and when it was added (lists show the newest first).
 */
public class ImgStickerRes extends WBImageRes {

    private String groupName;
    private int showWidth;
    private final long addTime = System.currentTimeMillis();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    /** When this sticker was made, in milliseconds since the epoch. */
    public long getAddTime() {
        return addTime;
    }
}

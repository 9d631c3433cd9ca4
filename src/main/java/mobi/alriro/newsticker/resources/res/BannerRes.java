package mobi.alriro.newsticker.resources.res;

import android.graphics.Bitmap;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.newsticker.type.StickerTypeEnum;

/**
 * One banner of the sticker category menu: its icon, and the category it opens.
 */
public class BannerRes extends WBImageRes {

    private StickerTypeEnum typeEnum;

    public StickerTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(StickerTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }

    /** The banner's picture: its image when one is set, else its icon. */
    @Override
    public Bitmap getLocalImageBitmap() {
        return imageFileName == null ? getIconBitmap() : super.getLocalImageBitmap();
    }
}

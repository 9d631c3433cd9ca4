package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * A resource that, besides its icon, has a full image (background, frame, shape, brush ...).
 */
public class WBImageRes extends WBRes {

    protected String imageFileName;
    protected LocationType imageType;

    public WBImageRes() {
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    /** The full image, read from where imageType says; null when it can't be read. */
    public Bitmap getLocalImageBitmap() {
        if (imageType == null) {
            return null;
        }
        return loadBitmap(imageType, imageFileName, 0);
    }
}

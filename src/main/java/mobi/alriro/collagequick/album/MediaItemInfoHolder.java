/*
 * Wraps one album item for display in a picker list, passing id, type and path through to the
 * wrapped item while keeping its own selection flag, row kind (TOP or CONTENT), date labels and
 * pixel size. Size and rotation are settled lazily: the first call to getWidth, getHeight or
 * getRotate reads the file's EXIF orientation once and, for a quarter turn, swaps the stored width
 * and height so callers get the displayed shape.
 */
package mobi.alriro.collagequick.album;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.Serializable;

public class MediaItemInfoHolder extends CollageItemInfo implements Serializable {

    /**
     * The item every id, type and path accessor reads from and writes to; width and height are
     * copied from it only when it is an ImageItemInfo, so any other wrapped item starts at 0 by 0.
     */
    private CollageItemInfo mediaItemInfo;
    private boolean isSelect;
    private int itemType;// TOP 或 CONTENT

    protected int height;
    protected int width;
    protected String day;
    protected String month;
    protected String year;
    protected String date;

    protected boolean isAddProject;

    /**
     * -1 means EXIF has not been read yet; after the first getBitmapRotate it holds 0, 90, 180 or
     * 270.
     */
    protected int rotate = -1;
    private int titleState = 0;
    public static final int CONTENT = 1;
    public static final int TOP = 0;


    public MediaItemInfoHolder(CollageItemInfo mediaItemInfo) {
        this.mediaItemInfo = mediaItemInfo;
        if(mediaItemInfo instanceof ImageItemInfo){
            ImageItemInfo imageItemInfo = (ImageItemInfo) mediaItemInfo;
            width = imageItemInfo.getWidth();
            height = imageItemInfo.getHeight();
        }

        // getPath is overridden, so this copies the wrapped item's path into this object's own
        // field. That field is what equals, copyInfo and the EXIF read use, and setPath below
        // writes to both the wrapped item and this field.
        path=getPath();
        addedTime=mediaItemInfo.getAddedTime();

    }



    /**
     * Only the path is carried over, so the copy keeps the defaults: PHOTO type, id 0 and no added
     * time.
     */
    public MediaItemInfo copyInfo(){
        MediaItemInfo info=new MediaItemInfo();
        info.setPath(path);
        return info;
    }


    public CollageItemInfo getMediaItemInfo() {
        return mediaItemInfo;
    }

    @Override
    public int getId() {
        return mediaItemInfo.getId();
    }

    @Override
    public int getType() {
        return mediaItemInfo.getType();
    }

    @Override
    public String getPath() {
        return mediaItemInfo.getPath();
    }

    @Override
    public void setId(int id) {
        mediaItemInfo.setId(id);
    }

    @Override
    public void setType(int type) {
        mediaItemInfo.setType(type);
    }

    @Override
    public void setPath(String path) {
        mediaItemInfo.setPath(path);
        this.path = path;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /** A wrapped video's length in milliseconds; 0 for a photo. */
    public long getDuration(){
        if (mediaItemInfo instanceof VideoItemInfo) {
            return ((VideoItemInfo) mediaItemInfo).getDuration();
        }
        return 0;
    }
    /**
     * Does nothing unless the wrapped item is a VideoItemInfo.
     */
    public void setDuration(long time){
        if (mediaItemInfo instanceof VideoItemInfo) {
            ((VideoItemInfo) mediaItemInfo).setDuration(time);
        }
    }
    @Override
    public boolean equals(Object o) {
        // Matches on path alone, so two holders for the same file compare equal even if their
        // selection, row kind or wrapped objects differ.
        if (o instanceof MediaItemInfo) {
            MediaItemInfo info = (MediaItemInfo) o;
            return path.equals(info.getPath());
        } else {
            return super.equals(o);
        }

    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getTitleState() {
        return titleState;
    }

    public void setTitleState(int titleState) {
        this.titleState = titleState;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Calling getBitmapRotate first means the returned width already accounts for orientation.
     */
    public int getWidth() {
        getBitmapRotate();
        return width;
    }

    /**
     * A width set after the first rotation read is not swapped again, so it must already be in
     * displayed orientation.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        getBitmapRotate();
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isAddProject() {
        return isAddProject;
    }

    public void setAddProject(boolean addProject) {
        isAddProject = addProject;
    }

    public int getRotate() {
        getBitmapRotate();
        return rotate;
    }


    /**
     * The swap below runs once per holder because rotate leaves -1 on the first call; a second run
     * would undo it.
     */
    public void getBitmapRotate() {
        if (rotate != -1) {
            return;
        }
        // The size is copied before the EXIF read so the swap below works from the original
        // values.
        int height = this.height;
        int width = this.width;
        //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
        rotate = 0;
        // If reading the file throws an IOException, rotate stays 0 and the size is left as it
        // was.
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (rotate >= 360) {
            rotate -= 360;
        }
        while (rotate < 0) {
            rotate += 360;
        }
        // Any EXIF orientation other than the three handled cases also leaves rotate at 0 and the
        // size unchanged.
        if (rotate == 0 || rotate == 180) {
            this.height = height;
            this.width=width;
        } else {
            // A quarter turn swaps the sides: a 4000 by 3000 image tagged ORIENTATION_ROTATE_90
            // ends with rotate 90, width 3000 and height 4000.
            this.width = height;
            this.height=width;

        }
    }
}

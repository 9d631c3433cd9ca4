/*
 * Asset sticker entry that adds a group mode and a new flag to WBImageRes and decodes its bitmaps
 * from assets at a reduced size chosen by a device-memory flag. It can also be passed through a
 * Parcel, but only the name, icon path and image path travel that way. An item rebuilt from a
 * Parcel has asset location types but no mode or new flag.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.newsticker.activity.StickerActivity;

public class StickerImageRes extends WBImageRes implements Parcelable {

    private StikcerListAdapter.StickerMode stickerMode;
    // Marks a group the menu shows with the "new" tip.
    private boolean isNewValue;

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public void setIsNewValue(boolean isNewValue) {
        this.isNewValue = isNewValue;
    }

    public StikcerListAdapter.StickerMode getStickerMode() {
        return stickerMode;
    }

    public void setStickerMode(StikcerListAdapter.StickerMode stickerMode) {
        this.stickerMode = stickerMode;
    }

    public StickerImageRes(){
        super();
    }

    /**
     * Reads the strings in the order writeToParcel writes them: name, icon path, then image path.
     */
    public StickerImageRes(Parcel in){
        super();
        setContext(context);
        setName(in.readString());
        setIconFileName(in.readString());
        setIconType(WBRes.LocationType.ASSERT);
        setImageFileName(in.readString());
        setImageType(WBRes.LocationType.ASSERT);
    }

    @Override
    public Bitmap getIconBitmap() {
        Bitmap imageBitmap;
        // For any non-ONLINE type the bitmap is decoded from the image file path, sampled at 4 on
        // devices not flagged large-memory and at 2 otherwise. For example, a 400x400 image gives
        // 100x100 or 200x200.
        if(getImageType() != WBRes.LocationType.ONLINE){

            if(!StickerActivity.islargeMemoryDevice)
                imageBitmap = getImageFromAssetsFile(getResources(), getImageFileName(),4);
            else
                imageBitmap = getImageFromAssetsFile(getResources(), getImageFileName(), 2);
        }else
            imageBitmap = super.getIconBitmap();
        return imageBitmap;
    }
    public static Bitmap getImageFromAssetsFile(Resources res,String fileName,int size)
    {
        Bitmap image = null;
        try {
            InputStream is = res.getAssets().open(fileName);
            BitmapFactory.Options options=new BitmapFactory.Options();
            // A sample size of n keeps one pixel in n along each side, so the area shrinks by n
            // squared. On IOException the method returns null.
            options.inSampleSize=size;
            options.inPurgeable = true;
            options.inInputShareable = true;

            image = BitmapFactory.decodeStream(is,null,options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        if (imageType == LocationType.ASSERT) {
            // The full image uses sample size 1 on large-memory devices and 2 otherwise, through
            // BitmapUtil.
            return BitmapUtil.getImageFromAssetsFile(getResources(), imageFileName, StickerActivity.islargeMemoryDevice?1:2);
        }

        return super.getLocalImageBitmap();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three strings are written, and their order must match the Parcel constructor.
        dest.writeString(getName());
        dest.writeString(getIconFileName());
        dest.writeString(getImageFileName());
    }

    public static final Parcelable.Creator<StickerImageRes> CREATOR = new Parcelable.Creator<StickerImageRes>(){

        @Override
        public StickerImageRes[] newArray(int size) {
            return new StickerImageRes[size];
        }

        @Override
        public StickerImageRes createFromParcel(Parcel source) {
            return new StickerImageRes(source);
        }
    };
}

package bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import image.AssetBitmapLoader;

/**
 * Bitmap helpers for picked photos: size and orientation reading, sub-sampled decoding, center
 * crops, and freeing an image view's bitmap.
 */
public class BitmapUtils {

    /** An EXIF orientation tag as clockwise degrees (0, 90, 180 or 270). */
    public static int exifOrientationToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The rotation in degrees that the EXIF data of a content uri's image asks for. */
    public static int getImageOrientation(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            ExifInterface exif = new ExifInterface(in);
            return exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        }
    }

    /** The file path behind a MediaStore content uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) return cursor.getString(column);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Reads only the image's size from the stream (outWidth, outHeight, outMimeType). */
    public static BitmapFactory.Options readBoundsOptions(InputStream in) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        return options;
    }

    /** The largest power-of-two sample size that keeps the image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return inSampleSize;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Scales the bitmap to cover width x height and cuts out the middle; the input is kept. */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /** Decodes an image file sub-sampled so that its sides stay at least size pixels. */
    public static Bitmap loadBitmap(Context context, String filePath, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Decodes an asset with the given sample size. */
    public static Bitmap loadAssetBitmap(Resources res, String assetPath, int sampleSize) {
        return AssetBitmapLoader.loadBitmap(res, assetPath, sampleSize);
    }

    /** Takes the bitmap out of the view and recycles it. */
    public static void recycleImageView(ImageView imageView) {
        AssetBitmapLoader.recycle(imageView);
    }
}

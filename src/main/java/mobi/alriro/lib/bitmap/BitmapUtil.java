package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Bitmap helpers: asset decoding, sample sizes, EXIF orientation, freeing an ImageView's bitmap.
 */
public class BitmapUtil {

    /** Degrees an image must turn for an EXIF orientation tag. */
    public static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        return 0;
    }

    /** File path of a media uri (the DATA column), or null. */
    public static String imagelPathFromURI(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }

    /** Orientation column of a media uri in degrees; throws when the provider has none. */
    public static int getOrientation(Context context, Uri uri) {
        String[] proj = {MediaStore.Images.ImageColumns.ORIENTATION};
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("no orientation for " + uri);
            }
            return cursor.getInt(0);
        }
    }

    /** Reads only the bounds of the image in the stream, and closes it. */
    public static BitmapFactory.Options optionOfBitmapFromStream(InputStream is) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        try {
            if (is != null) is.close();
        } catch (Exception ignored) {
        }
        return opts;
    }

    /** Largest power-of-two sample size that keeps both sides at least the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Decodes an asset image at full size; null when it can't be read. */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        return getImageFromAssetsFile(res, fileName, 1);
    }

    /** Decodes an asset image shrunk by the sample size; null when it can't be read. */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName, int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, sampleSize);
        return getImageFromAssetsFile(res, fileName, opts);
    }

    /** Decodes an asset image with the given options (inJustDecodeBounds fills only the size). */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName, BitmapFactory.Options opts) {
        try (InputStream is = res.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Takes the bitmap off an ImageView and recycles it. */
    public static void RecycleImageView(ImageView view) {
        if (view == null) return;
        Drawable d = view.getDrawable();
        view.setImageBitmap(null);
        if (d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}

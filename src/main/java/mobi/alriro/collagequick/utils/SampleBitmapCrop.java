/*
 * Decodes an image from a Uri or a file path, down-sampled toward a square target size, and
 * rotates it upright using its EXIF orientation. Both entry points first work out a rotation
 * angle, with -1 meaning unknown. They then read the image bounds from one stream and decode the
 * pixels from a second, fresh stream. Any failure in decoding or rotating returns null instead of
 * throwing.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

import bitmap.BitmapUtils;

public class SampleBitmapCrop {
    public static Bitmap CropItemImage(Context context, Uri imageUri, int targetSize) {
        int angle;
        // Only file and content URIs get an orientation; other schemes, or no scheme, skip
        // rotation.
        if (imageUri.getScheme() == null) {
            angle = -1;
        } else if (imageUri.getScheme().equalsIgnoreCase("file")) {
            try {
                angle = BitmapUtils.exifOrientationToDegrees(new ExifInterface(imageUri.getPath())
                        .getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
                angle = -1;
            }
        } else if (!imageUri.getScheme().equalsIgnoreCase("content")) {
            angle = -1;
        } else {
            try {
                // If the content-based lookup throws, the EXIF tag is read from a file path
                // resolved from the Uri instead.
                angle = BitmapUtils.getImageOrientation(context, imageUri);
            } catch (Exception e) {
                try {
                    String path = BitmapUtils.getPathFromUri(context, imageUri);
                    angle = BitmapUtils.exifOrientationToDegrees(new ExifInterface(path)
                            .getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    angle = -1;
                }
            }
        }

        Bitmap bitmap = null;
        try {
            InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);

            BitmapFactory.Options options = BitmapUtils.readBoundsOptions(boundsStream);
            boundsStream.close();
            // A new stream is needed because reading the bounds consumed the first one.
            InputStream dataStream = context.getContentResolver().openInputStream(imageUri);
            bitmap = sampledBitmapFromStream(dataStream, options, targetSize, targetSize);
            dataStream.close();
            // Both 0 and -1 mean no rotation. createBitmap sizes the result from the rotated
            // bounds, so turning a 400×300 bitmap by 90 degrees yields 300×400.
            if (angle != -1 && angle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, bitmap.getWidth(), bitmap.getHeight());
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The source is recycled only when createBitmap returned a separate bitmap.
                if (rotated != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap CropItemImageStr(Context context, String path, int targetSize) {
        int angle;
        // With a null path the angle is unknown, and opening the stream below then throws, so the
        // method returns null.
        if (path == null) {
            angle = -1;
        } else {
            try {
                angle = BitmapUtils.exifOrientationToDegrees(new ExifInterface(path)
                        .getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
                angle = -1;
            }
        }

        Bitmap bitmap = null;
        try {
            FileInputStream boundsStream = new FileInputStream(path);

            BitmapFactory.Options options = BitmapUtils.readBoundsOptions(boundsStream);
            boundsStream.close();

            FileInputStream dataStream = new FileInputStream(path);
            bitmap = sampledBitmapFromStream(dataStream, options, targetSize, targetSize);
            dataStream.close();

            if (angle != -1 && angle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(angle, bitmap.getWidth(), bitmap.getHeight());
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The options carry the bounds read earlier; inSampleSize is computed from them and targetSize
     * is used for both width and height. Full decoding is then switched back on with ARGB_8888
     * before the second stream is decoded.
     */
    private static Bitmap sampledBitmapFromStream(InputStream stream,
                                                  BitmapFactory.Options options,
                                                  int targetWidth, int targetHeight) {
        options.inJustDecodeBounds = true;
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, targetWidth, targetHeight);
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(stream, null, options);
    }
}

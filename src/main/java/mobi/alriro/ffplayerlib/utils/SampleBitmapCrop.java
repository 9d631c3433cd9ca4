/*
 * Loads an image from a file or content Uri as an ARGB_8888 bitmap downsampled toward outMaxLenth
 * on each side, then turns it upright by its EXIF orientation. The orientation is found first:
 * from EXIF for file Uris, or through BitmapUtil for content Uris, with an EXIF fallback. The
 * stream is then opened once to read the bounds and again to decode. Returns null when decoding
 * yields nothing or any step throws.
 */
package mobi.alriro.ffplayerlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class SampleBitmapCrop {
    public static Bitmap CropItemImage(Context ctx, Uri uri, int outMaxLenth){
        Bitmap bitmap = null;
        // -1 means "unknown". It remains -1 for other schemes or failed lookups, and then no
        // rotation is applied.
        int orientation = -1;

        String scheme = uri.getScheme();
        if(scheme!=null) {
            // Errors here are swallowed, leaving orientation at -1.
            if(scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exifInterface = new ExifInterface(uri.getPath());
                    int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    orientation = (int) BitmapUtil.exifOrientationToDegrees(ori);
                } catch (Exception e) {
                }
            } else  if (scheme.equalsIgnoreCase("content")) {
                try {
                    orientation = BitmapUtil.getOrientation(ctx, uri);
                } catch (Exception ex) {
                    // Fallback path: resolves a file path for the content Uri and reads its EXIF
                    // tag directly.
                    try {
                        String imagePath = BitmapUtil.imagelPathFromURI(ctx, uri);
                        ExifInterface exifInterface = new ExifInterface(imagePath);
                        int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        orientation = (int) BitmapUtil.exifOrientationToDegrees(ori);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        InputStream is = null;
        try {
            is = ctx.getContentResolver().openInputStream(uri);
            // Bounds are read from a separate stream. Reading consumes a stream, so a fresh one is
            // opened below for the real decode.
            BitmapFactory.Options props = BitmapUtil.optionOfBitmapFromStream(ctx.getContentResolver().openInputStream(uri));
            is.close();
            is = ctx.getContentResolver().openInputStream(uri);
            Bitmap sampled = sampledBitmapFromStream(is, props, outMaxLenth, outMaxLenth);
            is.close();

            // Rotates only when the angle is known and nonzero, such as 90, 180 or 270.
            if(sampled!=null && orientation!=-1 && orientation != 0){
                Matrix matrix = new Matrix();
                // createBitmap sizes its output to the rotated bounds, so a 90-degree turn of a
                // 400x300 bitmap yields 300x400.
                matrix.setRotate(orientation, sampled.getWidth(), sampled.getHeight());
                Bitmap tmpbitmap = Bitmap.createBitmap(sampled, 0, 0, sampled.getWidth(), sampled.getHeight(), matrix, true);

                // createBitmap may return the same object when nothing changes, so the source is
                // recycled only when a new bitmap was made.
                if(tmpbitmap != sampled && !sampled.isRecycled()){
                    sampled.recycle();
                }
                bitmap = tmpbitmap;
            } else {
                bitmap = sampled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the decode stream when an exception left it open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * One target is used for both sides, so the sample size comes from the bounds in props and the
     * requested maximum. inJustDecodeBounds ends false, so this call decodes the full pixels.
     */
    private static Bitmap sampledBitmapFromStream(InputStream stream, BitmapFactory.Options props,
                                       int targetWidth, int targetHeight) {
        props.inJustDecodeBounds = true;
        props.inSampleSize = BitmapUtil.calculateInSampleSize(props, targetWidth, targetHeight);
        props.inPurgeable = true;
        props.inInputShareable = true;
        props.inJustDecodeBounds = false;
        props.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(stream, null, props);
    }
}

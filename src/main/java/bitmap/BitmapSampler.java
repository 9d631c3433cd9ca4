package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import java.io.InputStream;

/**
 * Makes small working copies of pictures for icons, blurred backgrounds and filter previews:
 * decodes a file or uri sub-sampled to about a maximum side, or scales a bitmap down to fit a box.
 * The copies are always new ARGB_8888 bitmaps, so callers may recycle their source afterwards.
 */
public class BitmapSampler {

    /** A new ARGB_8888 copy of the bitmap that fits inside width x height, keeping its shape. */
    public static Bitmap sample(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Same as sample. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return sample(bitmap, width, height);
    }

    /** Same as sample. */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return sample(bitmap, width, height);
    }

    /** Decodes an image file so that its longer side is at most maxSize; null if unreadable. */
    public static Bitmap decodeSampledBitmap(Context context, String path, int maxSize) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("content:") || path.startsWith("file:")) {
            return decodeSampledBitmap(context, Uri.parse(path), maxSize);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(path, options), maxSize);
    }

    /** Decodes the image a content or file uri names, its longer side at most maxSize. */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxSize) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return decodeSampledBitmap(context, uri.getPath(), maxSize);
        }
        try {
            BitmapFactory.Options options;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                options = BitmapUtils.readBoundsOptions(in);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return fit(BitmapFactory.decodeStream(in, null, options), maxSize);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Same as decodeSampledBitmap for a path or uri string. */
    public static Bitmap loadSampledBitmap(Context context, String path, int maxSize) {
        return decodeSampledBitmap(context, path, maxSize);
    }

    /** Scales a decoded bitmap down when its longer side is still above maxSize. */
    private static Bitmap fit(Bitmap bitmap, int maxSize) {
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        Bitmap out = sample(bitmap, maxSize, maxSize);
        bitmap.recycle();
        return out;
    }
}

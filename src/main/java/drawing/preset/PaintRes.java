/*
 * Extends WBImageRes into a brush preset with an ordering index, an optional asset folder and
 * animation brush settings. loadBitmaps lists that folder in the app's assets and decodes each
 * image file to an ARGB_8888 bitmap. When a positive target size is given, each image is first
 * measured and then decoded with a power-of-two downsample. Failures are skipped per file rather
 * than reported, so the result can be shorter than the folder listing or empty.
 */
package drawing.preset;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import drawing.pen.DrawingController;

import mobi.alriro.lib.resource.WBImageRes;

public class PaintRes extends WBImageRes {
    /**
     * Null or empty means the preset has no frame folder, and loadBitmaps returns an empty list.
     */
    private String assetPath;
    public int index = 0;

    public int getIndex() {
        return this.index;
    }

    /**
     * Builds a new list on each call, in the order AssetManager.list returns names; a null
     * context, no folder or a failed listing all yield an empty list.
     */
    public List loadBitmaps(Context context, int targetMaxSize) {
        List bitmaps = new ArrayList();
        if (context == null) return bitmaps;
        if (assetPath == null || assetPath.isEmpty()) return bitmaps;
        AssetManager am = context.getAssets();
        String[] files;
        try {
            files = am.list(assetPath);
        } catch (IOException e) {
            return bitmaps;
        }
        if (files == null || files.length == 0) return bitmaps;
        for (String fileName : files) {
            if (fileName == null) continue;
            String lower = fileName.toLowerCase();
            // The extension check ignores case through the lowercased copy; other entries,
            // including subfolders, are skipped.
            if (!lower.endsWith(".png") && !lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".webp")) continue;
            String fullPath = assetPath + "/" + fileName;
            try {
                if (targetMaxSize > 0) {
                    // read only the bounds to pick a power-of-two sample size
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    // This first pass fills only the dimensions without allocating pixels; the
                    // stream is then reopened because this decode consumes it.
                    bounds.inJustDecodeBounds = true;
                    try (InputStream is = am.open(fullPath)) {
                        BitmapFactory.decodeStream(is, null, bounds);
                    } catch (IOException e) {
                        continue;
                    }
                    int sample = 1;
                    // Clamping to 1 keeps the loop arithmetic sane when the bounds decode could
                    // not read a size.
                    int w = Math.max(1, bounds.outWidth);
                    int h = Math.max(1, bounds.outHeight);
                    int maxDim = Math.max(w, h);
                    while (maxDim / (sample * 2) >= targetMaxSize) sample *= 2;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sample;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try (InputStream is = am.open(fullPath)) {
                        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
                        if (bmp != null) bitmaps.add(bmp);
                    } catch (IOException ignored) {
                    }
                } else {
                    // A target of zero or less decodes at full size.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try (InputStream is = am.open(fullPath)) {
                        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
                        if (bmp != null) bitmaps.add(bmp);
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return bitmaps;
    }

    public DrawingController.BrushSettings animParams;

    public void setAssetPath(String path) {
        this.assetPath = path;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnimParams(DrawingController.BrushSettings settings) {
        this.animParams = settings;
    }
}

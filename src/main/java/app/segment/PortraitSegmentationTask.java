/*
 * Cuts portraits out of a list of images and writes each cut-out as a PNG. process queues one job
 * per path on a single-thread pool, so images run one after another. Each job scores a 257-pixel
 * copy with the DeepLab model and a 512-pixel copy with the portrait_segmentation model.
 * extractPortraitMask merges both results into a soft mask, applyMask applies it to a copy loaded
 * at 1280, and the job crops the result to the mask bounds. Saved paths collect in resultPaths,
 * which getResults exposes; setContext and setOutputPrefix must be called before process, because
 * saving reads both fields.
 */
package app.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.tensorflow.lite.DataType;
import blur.BitmapBlur;

/** 人像分割 */
public class PortraitSegmentationTask extends BaseTask {
    /**
     * imagePaths holds the inputs in order; resultPaths gets one entry for each image that reaches
     * the save step, appended from the pool thread.
     */
    protected List<String> imagePaths, resultPaths;

    public PortraitSegmentationTask(TaskListener listener, ArrayList<String> imagePaths) {
        super(listener);
        this.imagePaths = imagePaths;
        this.resultPaths = new ArrayList<>();
    }

    /**
     * Both fields are set through the chained setters below; saveBitmapToFile opens its output
     * through appContext's content resolver and builds the file name from outputPrefix.
     */
    protected Context appContext;
    protected String outputPrefix;

    @Override
    protected String[] modelNames() {
        // These names are the keys process uses to look up each model in the map it receives.
        return new String[]{"DeepLab", "portrait_segmentation"};
    }

    @Override
    protected void process(Map<String, ModelFile> models) {
        // One worker thread runs the jobs in submission order, so resultPaths is only appended
        // from that one thread.
        ExecutorService pool = Executors.newFixedThreadPool(1);

        for(String imgPath : imagePaths) {
            pool.execute(()->{
                // Cancellation is checked only when a job starts; a job that is already running
                // finishes its image.
                if(cancelled) return;
                if(imgPath == null) return;
                // An unreadable image is skipped without onFailure, while a buffer or model
                // failure below reports onFailure and still lets the later images run.
                Bitmap bitmap = bitmapLoader.load(imgPath, 257, 257);
                if(!isValidBitmap(bitmap)) return;
                bitmap = ImageUtils.resizeBitmap(bitmap, 257, 257);
                ByteBuffer buffer = ImageUtils.bitmapToBufferCentered(bitmap);
                if(buffer == null) {
                    listener.onFailure();
                    return;
                }
                // DeepLab output layout: 257 rows by 257 columns by 21 class scores, as float32.
                ByteBuffer segment = ImageUtils.allocateBuffer(257, 257, 21, DataType.FLOAT32);
                boolean ok = runModel(models.get("DeepLab"), buffer, segment);
                if(!ok) {
                    listener.onFailure();
                    return;
                }

                bitmap = bitmapLoader.load(imgPath, 512, 512);
                if(!isValidBitmap(bitmap)) return;
                bitmap = ImageUtils.resizeBitmap(bitmap, 512, 512);
                buffer = ImageUtils.bitmapToBuffer01(bitmap);
                if(buffer == null) {
                    listener.onFailure();
                    return;
                }
                // Two float32 channels for each pixel of the 512 by 512 input, read as pa1 and pa2
                // in extractPortraitMask.
                ByteBuffer portrait = ImageUtils.allocateBuffer(512, 512, 2, DataType.FLOAT32);
                ok = runModel(models.get("portrait_segmentation"), buffer, portrait);
                if(!ok) {
                    listener.onFailure();
                    return;
                }

                MaskResult mask = extractPortraitMask(segment, portrait, 257, 512);
                // 合成最终的抠图
                bitmap = bitmapLoader.load(imgPath, 1280, 1280);
                if(!isValidBitmap(bitmap)) return;
                mask.matrix = new Matrix();
                // Mask coordinates are in the 512 grid; for a 1280 by 960 load the scale is 2.5 by
                // 1.875, and mapRect moves the bounds into the same space.
                mask.matrix.setScale(bitmap.getWidth()*1f/512, bitmap.getHeight()*1f/512);
                mask.matrix.mapRect(mask.bounds);
                // An empty mask keeps the sentinel corners from extractPortraitMask, and mapRect
                // sorts the mapped corners, so the left edge turns negative and the image is
                // skipped. A single kept pixel gives zero width and is skipped too.
                if(mask.bounds.left < 0 || mask.bounds.top < 0 || mask.bounds.width() <= 0 || mask.bounds.height() <= 0) return;

                bitmap = applyMask(bitmap, mask);
                if(isValidBitmap(bitmap)) {
                    // Bounds end at the last kept pixel index, so the crop fits: 511 times 2.5 is
                    // 1277.5, which lies inside a 1280-wide image.
                    bitmap = Bitmap.createBitmap(bitmap, (int) mask.bounds.left, (int) mask.bounds.top, (int) mask.bounds.width(), (int) mask.bounds.height());
                    String path = saveBitmapToFile(bitmap);
                    resultPaths.add(path);
                    // Progress passes the total image count and the number of entries saved so
                    // far; a failed save stores null in the list and still counts.
                    listener.onRunRatiocination(imagePaths.size(), resultPaths.size());
                }
            });
        }

        pool.shutdown();
        try {
            // The wait lasts 30 minutes; on timeout only a message is printed, and onFinish below
            // still runs.
            if(!pool.awaitTermination(30*60*1000, TimeUnit.MILLISECONDS)) System.out.println("等待超时，可能存在未执行完成的任务");
        } catch (InterruptedException e) {
            // An interrupted wait cancels the pending images and reports no onFinish.
            e.printStackTrace();
            pool.shutdownNow();
            Thread.currentThread().interrupt();
            return;
        }
        if(!cancelled) listener.onFinish();
    }

    public List<String> getResults() {
        // Returns the live list, not a copy.
        return resultPaths;
    }

    // 根据Mask结果，将原始bitmap的非抠图区域抹零
    protected Bitmap applyMask(Bitmap original, MaskResult mask) {
        // The mask is drawn first with its scale matrix, then the original is drawn with SRC_IN.
        // This keeps original pixels only where the mask has alpha, weighted by that alpha, and
        // dst starts fully transparent.
        Paint p1 = new Paint(), p2 = new Paint();
        p1.setAntiAlias(true);
        p1.setFilterBitmap(true);
        p2.setAntiAlias(true);
        p2.setFilterBitmap(true);
        p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap dst = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Bitmap src = mask.mask;
        canvas.drawBitmap(src, mask.matrix, p2); // draw src first
        canvas.drawBitmap(original, 0, 0, p1); // draw dst

        // Both the mask and the input bitmap are recycled here, so callers must not use either of
        // them afterwards.
        src.recycle();
        original.recycle();
        return dst;
    }

    /**
     * Builds a 0 to 255 alpha mask of maskSize squared pixels, plus the box around its nonzero
     * pixels. For each mask pixel it takes the segment cell at or below the mapped point and picks
     * the class with the highest score. It then applies one of two threshold tests to the portrait
     * channels, blurs the binary result and reads it back.
     */
    protected MaskResult extractPortraitMask(ByteBuffer segment, ByteBuffer portrait, int segmentSize, int maskSize) {
        Bitmap mask = Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ALPHA_8);
        final int classNum = 21;
        Matrix matrix = new Matrix();
        // Maps a maskSize pixel onto the segmentSize grid. With 257 and 512, x=511 maps to 256.5,
        // which truncates to 256.
        matrix.setScale(segmentSize*1f/maskSize, segmentSize*1f/maskSize);
        for(int y=0; y<maskSize; y++) {
            for(int x=0; x<maskSize; x++) {
                float pts[] = new float[] {x, y};
                matrix.mapPoints(pts);
                // Portrait data is pixel-major with two floats per pixel: x=1, y=0 gives float
                // index 2, byte offset 8.
                int portraitIdx = (y * maskSize + x) * 2;
                float pa1 = portrait.getFloat(portraitIdx * DataType.FLOAT32.byteSize());
                float pa2 = portrait.getFloat((portraitIdx + 1) * DataType.FLOAT32.byteSize());
                int segMaxIdx = 0;
                float segMax=0;
                for(int i=0; i<classNum; i++) {
                    // Each segment cell holds 21 consecutive floats in row-major order, so the
                    // cell at row 1, column 0 starts at float 257 times 21.
                    int idx = (((int)pts[1]) * classNum * segmentSize) + ((int)pts[0] * classNum) + i;
                    float val = segment.getFloat(idx * DataType.FLOAT32.byteSize());
                    // i==0 seeds the maximum, and the strict comparison keeps the first class when
                    // scores tie.
                    if(i==0 || val > segMax) {
                        segMax = val;
                        segMaxIdx = i;
                    }
                }
                // When class 0 wins, the test in the else branch applies, and it is stricter. Any
                // pixel that passes it also passes the test here, since pa2 > 3.5 implies pa2 >
                // -2.
                if(segMaxIdx > 0) {
                    // BLACK has alpha 255 and marks a kept pixel.
                    if(pa1 < 0 || pa2 > -2) mask.setPixel(x, y, Color.BLACK);
                    else mask.setPixel(x, y, Color.TRANSPARENT);
                }
                else {
                    if(pa1 < 3.5 && pa2 > 3.5) mask.setPixel(x, y, Color.BLACK);
                    else mask.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }

        // The 0 or 255 alpha is copied into the red channel, and the blur result is read back from
        // red; ARGB_4444 stores 4 bits per channel.
        Bitmap blurBitmap = Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ARGB_4444);
        for(int x=0; x<maskSize; x++) {
            for(int y=0; y<maskSize; y++) {
                int alpha = Color.alpha(mask.getPixel(x, y));
                blurBitmap.setPixel(x, y, Color.rgb(alpha, 0, 0));
            }
        }
        mask.recycle();

        // Radius 3; the bounds below come from this blurred bitmap, from any pixel with a nonzero
        // red value.
        blurBitmap = BitmapBlur.blur(blurBitmap, 3, true);

        Bitmap alphaMask = Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ALPHA_8);
        // Sentinels: if no pixel is nonzero, they carry into bounds, which process then rejects.
        Point leftTop = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Point rightDown = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);

        // 抽取mask，同时计算bounds
        for(int x=0; x<maskSize; x++) {
            for(int y=0; y<maskSize; y++) {
                int alpha = Color.red(blurBitmap.getPixel(x, y));
                if(alpha > 0) {
                    if(rightDown.x < x) rightDown.x = x;
                    if(rightDown.y < y) rightDown.y = y;
                    if(leftTop.x > x) leftTop.x = x;
                    if(leftTop.y > y) leftTop.y = y;
                }
                alphaMask.setPixel(x, y, Color.argb(alpha, 0, 0, 0));
            }
        }

        blurBitmap.recycle();
        MaskResult result = new MaskResult();
        result.mask = alphaMask;
        // right and bottom are the last kept pixel indices, so the width is one less than the kept
        // span.
        result.bounds = new RectF(leftTop.x, leftTop.y, rightDown.x, rightDown.y);
        return result;
    }

    protected String saveBitmapToFile(Bitmap image) {
        // The name is outputPrefix, then the current time in milliseconds, then .png; the path is
        // opened as a file URI through the content resolver.
        String outPath = outputPrefix + System.currentTimeMillis() + ".png";
        Uri uri = Uri.parse("file://"+outPath);
        try {
            OutputStream os = appContext.getContentResolver().openOutputStream(uri);
            if(!image.isRecycled()) image.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, and the finally block recycles the image on every path, so
            // callers must not reuse it.
            return null;
        } finally {
            image.recycle();
        }
        return outPath;
    }

    public PortraitSegmentationTask setContext(Context context) {
        this.appContext = context;
        return this;
    }
    public PortraitSegmentationTask setOutputPrefix(String outPrefix) {
        this.outputPrefix = outPrefix;
        return this;
    }

    /**
     * Carries the alpha mask, its bounds in mask pixels, and the matrix that process adds to scale
     * both onto the loaded image.
     */
    public static class MaskResult {
        public Bitmap mask;
        public RectF bounds;
        public Matrix matrix;
    }
}

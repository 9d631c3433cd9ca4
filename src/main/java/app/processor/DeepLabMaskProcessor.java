/*
 * Segments each listed image with the DeepLab model, cuts out the subject and saves it, adding
 * each saved path to resultPaths. process() queues one job per path on a single-thread executor,
 * so images are handled one after another. Each job runs the model at 257×257 and turns the
 * 21-class output into a blurred alpha mask with a bounding box through decodeMask(). It then
 * reloads the image with a 720×720 request, lets applyMask() composite it with the mask, and crops
 * to the box. Once the executor drains, onFinish is reported unless the task was cancelled.
 */
package app.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import blur.BitmapBlur;
import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.PortraitSegmentationTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.tensorflow.lite.DataType;

/**
 * DeepLab分割并裁剪保存任务 <br>
 * 功能：对多张人像图做分割、裁剪保存，输出裁剪后的主体图
 */
public class DeepLabMaskProcessor extends PortraitSegmentationTask {

    public DeepLabMaskProcessor(BaseTask.TaskListener listener, ArrayList<String> imagePaths) {
        super(listener, imagePaths);
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"DeepLab"};
    }

    @Override
    protected void process(Map models) {
        int threadCount = 1;
        // One thread means the queued jobs run strictly in order, so within this method only that
        // worker adds to resultPaths.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        for (String imagePath : imagePaths) {
            executor.execute(() -> {
                // Checked at the start of each job, so cancelling skips images not yet started but
                // lets the current one finish.
                if (cancelled) {
                    return;
                }
                if (imagePath == null) {
                    return;
                }
                // DeepLab入参固定257
                int modelInputSize = 257;
                Bitmap src = bitmapLoader.load(imagePath, modelInputSize, modelInputSize);
                if (!isValidBitmap(src)) {
                    return;
                }
                Bitmap resized = ImageUtils.resizeBitmap(src, modelInputSize, modelInputSize);
                ByteBuffer input = ImageUtils.bitmapToBufferCentered(resized);
                if (input == null) {
                    return;
                }
                ByteBuffer output = ImageUtils.allocateBuffer(modelInputSize, modelInputSize, 21, DataType.FLOAT32);
                // A model failure reports onFailure for this image only; the remaining jobs still
                // run, and onFinish is still reported at the end unless cancelled.
                boolean success = runModel((ModelFile) models.get("DeepLab"), input, output);
                if (!success) {
                    listener.onFailure();
                    return;
                }
                MaskResult result = decodeMask(output, modelInputSize);
                // 按掩膜缩放关系裁剪原图并保存
                Bitmap maskOutKey = bitmapLoader.load(imagePath, 720, 720);
                if (!isValidBitmap(maskOutKey)) {
                    return;
                }

                Matrix matrix = new Matrix();
                // Maps mask coordinates (0 to 256) onto the reloaded bitmap; a 720×540 bitmap, for
                // example, gives scales of 720/257≈2.80 and 540/257≈2.10. The matrix must be set
                // before applyMask, which draws the mask through it.
                matrix.setScale(maskOutKey.getWidth() * 1.0f / modelInputSize, maskOutKey.getHeight() * 1.0f / modelInputSize);
                result.matrix = matrix;
                // Converts the bounds into bitmap pixels in place; a right edge of 256 maps to
                // 256×720/257≈717.2, below the width of 720, so the crop stays inside the bitmap.
                result.matrix.mapRect(result.bounds);
                // applyMask recycles maskOutKey and the mask bitmap, so neither may be used after
                // this call.
                Bitmap bitmap = applyMask(maskOutKey, result);
                if (!isValidBitmap(bitmap)) {
                    return;
                }
                // Rejects empty boxes; when decodeMask found no foreground pixel, its bounds stay
                // at the starting extremes and are caught here.
                if (result.bounds.left < 0 || result.bounds.top < 0 || result.bounds.width() <= 0 || result.bounds.height() <= 0) {
                    return;
                }
                // Casting truncates both the origin and the size, so the crop never reaches past
                // the box's right or bottom edge.
                bitmap =
                    Bitmap.createBitmap(bitmap, (int) result.bounds.left, (int) result.bounds.top, (int) (result.bounds.width()), (int) (result.bounds.height()));

                String maskOutPath = saveBitmapToFile(bitmap);

                resultPaths.add(maskOutPath);
                // Progress is reported as total paths against saved results, so skipped images
                // leave the count short of the total.
                listener.onRunRatiocination(imagePaths.size(), resultPaths.size());
            });
        }
        executor.shutdown();
        try {
            // 最多等待30分钟，超时后继续执行
            if (!executor.awaitTermination(1800 * 1000, TimeUnit.MILLISECONDS)) {
                System.out.println("等待超时，可能存在未执行完成的任务");
            }
        } catch (InterruptedException e) {
            // An interrupted wait ends early; pending tasks are cancelled and onFinish is not
            // reported.
            e.printStackTrace();
            executor.shutdownNow();
            Thread.currentThread().interrupt();
            return;
        }
        // Cancellation suppresses onFinish even when every job has completed.
        if (cancelled) {return;}

        listener.onFinish();
    }

    /**
     * 将原图按掩码裁剪并返回结果位图 <br>
     *
     * @param source 原始位图 <br>
     * @param mask   掩码结果 <br>
     * @return 合成后的位图 <br>
     */
    @Override
    protected Bitmap applyMask(Bitmap source, MaskResult mask) {
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setFilterBitmap(true);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SRC_IN on the second draw keeps source pixels only where the mask already has alpha; the
        // blurred mask edge therefore gives a soft cutout.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Bitmap maskBitmap = mask.mask;
        // The mask is drawn first, without a transfer mode, and scaled by the matrix that
        // process() set to the source size.
        canvas.drawBitmap(maskBitmap, mask.matrix, paint2);
        canvas.drawBitmap(source, 0f, 0f, paint);
        // Both inputs are recycled here, so callers own only the returned bitmap.
        maskBitmap.recycle();
        source.recycle();
        return out;
    }

    /**
     * 从模型输出缓冲中解出掩码与外接矩形 <br>
     * argmax + 模糊 + 外接矩形统计
     */
    protected MaskResult decodeMask(ByteBuffer output, int modelInputSize) {
        Bitmap matrixBitmap = Bitmap.createBitmap(modelInputSize, modelInputSize, Bitmap.Config.ALPHA_8);
        for (int y = 0; y < modelInputSize; y++) {
            for (int x = 0; x < modelInputSize; x++) {
                int best = 0;
                float max = 0;
                for (int c = 0; c < 21; c++) {
                    // The output holds 21 floats per pixel in row-major order; for x=1, y=0, class
                    // 2 the byte offset is (0 + 21 + 2)×4 = 92.
                    float val = output.getFloat((y * modelInputSize * 21 + x * 21 + c)
                        * DataType.FLOAT32.byteSize());
                    // c == 0 seeds max with the first score, so the argmax still works when every
                    // score is negative.
                    if (c == 0 || val > max) {
                        max = val;
                        best = c;
                    }
                }
                // Class 0 becomes transparent and any other winning class becomes opaque.
                if (best > 0) {
                    matrixBitmap.setPixel(x, y, Color.BLACK);
                } else {
                    matrixBitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }

        Bitmap enchancedBitmap = Bitmap.createBitmap(modelInputSize, modelInputSize, Bitmap.Config.ARGB_4444);
        for (int y = 0; y < modelInputSize; y++) {
            for (int x = 0; x < modelInputSize; x++) {
                // Copies the 0 or 255 alpha into the red channel of an ARGB_4444 bitmap so
                // BitmapBlur can soften it; reads and writes use the same (y, x) pair, so the
                // layout is unchanged.
                int alpha = Color.alpha(matrixBitmap.getPixel(y, x));
                enchancedBitmap.setPixel(y, x, Color.rgb(alpha, 0, 0));
            }
        }
        matrixBitmap.recycle();

        enchancedBitmap = BitmapBlur.blur(enchancedBitmap, 3, true);
        Bitmap enchancedMask = Bitmap.createBitmap(modelInputSize, modelInputSize, Bitmap.Config.ALPHA_8);
        // Bounds start at opposite extremes and grow to cover every pixel whose blurred value is
        // above zero, so the box includes the blur's spill past the hard mask.
        Point point0 = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Point point1 = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (int y = 0; y < modelInputSize; y++) {
            for (int x = 0; x < modelInputSize; x++) {
                // Red holds the blurred value, which becomes the alpha of the final mask.
                int alpha = Color.red(enchancedBitmap.getPixel(y, x));
                if (alpha > 0) {
                    point1.x = Math.max(point1.x, y);
                    point1.y = Math.max(point1.y, x);
                    point0.x = Math.min(point0.x, y);
                    point0.y = Math.min(point0.y, x);
                }
                enchancedMask.setPixel(y, x, Color.argb(alpha, 0, 0, 0));
            }
        }
        enchancedBitmap.recycle();

        MaskResult mask = new MaskResult();
        mask.mask = enchancedMask;
        // Bounds are inclusive pixel indices in 257-pixel mask space; process() maps them onto the
        // reloaded image.
        mask.bounds = new RectF(point0.x, point0.y, point1.x, point1.y);
        return mask;
    }
}

/*
 * Removes the background from the image at imagePath. It runs two models: one giving 21 scores per
 * pixel at 257x257, and one giving two values per pixel at 512x512. Their outputs are combined
 * into a blurred alpha mask, and the image, loaded at the size given to setSize, is cut through
 * that mask. Any step that fails reports onFailure and stops; onFinish is reported only when the
 * task was not cancelled, and the image is then available from getResult.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.nio.ByteBuffer;
import java.util.Map;

import blur.BitmapBlur;
import org.tensorflow.lite.DataType;

public class SegmentationTask extends BaseTask {

    /**
     * Assigned only at the end of a full run, so it stays null after any failure.
     */
    protected Bitmap result;
    protected String imagePath;

    /**
     * Size passed to the loader for the final image; both stay 0 until setSize.
     */
    protected int outputWidth;
    protected int outputHeight;

    public SegmentationTask(TaskListener listener, String imagePath) {
        super(listener);
        this.imagePath = imagePath;
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"DeepLab", "portrait_segmentation"};
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void process(Map models) {
        if (imagePath == null) {
            listener.onFailure();
            return;
        }
        // The loaded image is still resized to exactly 257x257, since the input buffer for the
        // first model is built at that fixed size.
        Bitmap in = bitmapLoader.load(imagePath, 257, 257);
        if (!isValidBitmap(in)) {
            listener.onFailure();
            return;
        }
        in = ImageUtils.resizeBitmap(in, 257, 257);
        // Centered normalization maps channels to -1..1, giving 257*257*3 floats, or 792,588
        // bytes.
        ByteBuffer buffer = ImageUtils.bitmapToBufferCentered(in);
        if (buffer == null) {
            listener.onFailure();
            return;
        }

        // Output of the first model: 21 scores per pixel over 257x257, which is 5,548,116 bytes.
        ByteBuffer maskSmall = ImageUtils.allocateBuffer(257, 257, 21, DataType.FLOAT32);

        if (!runModel((ModelFile) models.get("DeepLab"), buffer, maskSmall)) {
            listener.onFailure();
            return;
        }

        Bitmap in2 = bitmapLoader.load(imagePath, 512, 512);
        if (!isValidBitmap(in2)) {
            listener.onFailure();
            return;
        }
        in2 = ImageUtils.resizeBitmap(in2, 512, 512);
        // The second model gets channels scaled to 0..1 instead of -1..1.
        ByteBuffer buffer2 = ImageUtils.bitmapToBuffer01(in2);
        if (buffer2 == null) {
            listener.onFailure();
            return;
        }
        // Two floats per pixel at 512x512: 512*512*2*4 = 2,097,152 bytes.
        ByteBuffer maskBig2 = ImageUtils.allocateBuffer(512, 512, 2, DataType.FLOAT32);
        if (!runModel((ModelFile) models.get("portrait_segmentation"), buffer2, maskBig2)) {
            listener.onFailure();
            return;
        }
        //Get the category mask
        Bitmap mask = buildMask(maskSmall, maskBig2, 257, 512);


        // The image is loaded a third time at the output size, whatever the model resolutions; the
        // mask is scaled to fit it.
        Bitmap inputBitmap = bitmapLoader.load(imagePath, outputWidth, outputHeight);
        if (!isValidBitmap(inputBitmap)) {
            listener.onFailure();
            return;
        }
        result = composite(inputBitmap, mask);
        // A cancelled task still builds result but skips onFinish.
        if (!cancelled) {
            listener.onFinish();
        }
    }

    public Bitmap getResult() {
        return result;
    }

    /**
     * Draws the mask scaled to the input's size, then the input through it (SRC_IN).
     * Both bitmaps are recycled.
     *
     * @param in   input bitmap
     * @param mask mask bitmap
     * @return the result bitmap
     */

    protected Bitmap composite(Bitmap in, Bitmap mask) {
        Paint paint = new Paint();
        Paint paintMask = new Paint();
        paintMask.setAntiAlias(true);
        paintMask.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SRC_IN keeps the input only where the mask already drawn has alpha, weighted by that
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Bitmap overlay = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        Matrix matrix = new Matrix();
        // Per-axis scale from mask to input size: a 1024x768 input and a 512x512 mask give 2.0 and
        // 1.5.
        float width = in.getWidth() * 1.0f / mask.getWidth();
        float height = in.getHeight() * 1.0f / mask.getHeight();
        matrix.setScale(width, height);
        canvas.drawBitmap(mask, matrix, paintMask);
        canvas.drawBitmap(in, 0, 0, paint);
        mask.recycle();
        in.recycle();
        return overlay;
    }

    /**
     * Build a blurred alpha mask from the DeepLab output and the portrait mask
     *
     * @param output   DeepLab output buffer (21 classes per pixel)
     * @param alphaBuf portrait segmentation output (2 values per pixel)
     * @param sz       side length of the DeepLab output
     * @param bsz      side length of the mask
     * @return the alpha mask
     */
    protected Bitmap buildMask(ByteBuffer output, ByteBuffer alphaBuf, int sz, int bsz) {
        Bitmap bitmapMask = Bitmap.createBitmap(bsz, bsz, Bitmap.Config.ALPHA_8);
        Matrix matrix = new Matrix();
        // Maps each mask pixel back to the smaller grid. 257/512 is about 0.502, so mask x=511
        // lands at 256.5 and truncates to column 256, the last valid one.
        float zoom = sz * 1.0f / bsz;
        matrix.setScale(zoom, zoom);
        for (int x = 0; x < bsz; x++) {
            for (int y = 0; y < bsz; y++) {
                float[] dst = new float[]{x, y};
                matrix.mapPoints(dst);
                // Row-major offset into the second model's output, two floats per pixel.
                int offset = (y * bsz + x) * 2;

                float portrait = alphaBuf.getFloat(offset * DataType.FLOAT32.byteSize());
                float portraitRg = alphaBuf.getFloat((offset + 1) * DataType.FLOAT32.byteSize());

                float maxValue = 0;
                int maxIndex = 0;
                // Argmax over the 21 scores; the i == 0 test seeds the maximum with the first
                // score, so all-negative scores are handled.
                for (int i = 0; i < 21; i++) {
                    int index = ((int) dst[1]) * sz * 21 + ((int) dst[0]) * 21 + i;
                    float value = output.getFloat(index * DataType.FLOAT32.byteSize());
                    if (i == 0 || value > maxValue) {
                        maxValue = value;
                        maxIndex = i;
                    }
                }
                int color;
                // When a class other than 0 wins, the pixel is opaque if portrait < 0 or
                // portraitRg > -2; when class 0 wins, it is opaque only if portrait < 3.5 and
                // portraitRg > 3.5. For example, class 15 winning with portrait 1 and portraitRg
                // -3 gives a transparent pixel.
                if (maxIndex > 0) {
                    if (portrait < 0 || portraitRg > -2) {
                        // On an ALPHA_8 bitmap, BLACK stores alpha 255 and TRANSPARENT stores 0.
                        color = Color.BLACK;
                    } else {
                        color = Color.TRANSPARENT;
                    }
                    bitmapMask.setPixel(x, y, color);
                } else {
                    if (portrait < 3.5 && portraitRg > 3.5) {
                        color = Color.BLACK;
                    } else {
                        color = Color.TRANSPARENT;
                    }
                    bitmapMask.setPixel(x, y, color);
                }
            }
        }
        // The 0 or 255 alpha is carried in the red channel of an ARGB_4444 bitmap through the
        // blur, which keeps 16 levels per channel, and is copied back into alpha afterwards.
        Bitmap blur = Bitmap.createBitmap(bsz, bsz, Bitmap.Config.ARGB_4444);
        for (int x = 0; x < bsz; x++) {
            for (int y = 0; y < bsz; y++) {
                blur.setPixel(x, y, Color.rgb(Color.alpha(bitmapMask.getPixel(x, y)), 0, 0));
            }
        }
        bitmapMask.recycle();
        blur = BitmapBlur.blur(blur, 3, true);

        bitmapMask = Bitmap.createBitmap(bsz, bsz, Bitmap.Config.ALPHA_8);
        for (int x = 0; x < bsz; x++) {
            for (int y = 0; y < bsz; y++) {
                int value = Color.red(blur.getPixel(x, y));
                // The blurred red value becomes the final alpha, giving edges that fade between 0
                // and 255.
                bitmapMask.setPixel(x, y, Color.argb(value, 0, 0, 0));
            }
        }
        blur.recycle();
        return bitmapMask;
    }

    /**
     * Returns this for chaining, so the output size can be set where the task is created.
     */
    public SegmentationTask setSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        return this;
    }
}

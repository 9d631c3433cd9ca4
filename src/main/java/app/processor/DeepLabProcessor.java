/*
 * Segments one image with the DeepLab model and stores a composite of the image and its mask in
 * result. process() loads the image at 257×257 and runs the 21-class model. toMaskBitmap() turns
 * the model output into a blurred alpha mask. The image is then reloaded at
 * outputWidth×outputHeight, and both bitmaps go to composite(). Each early exit reports onFailure,
 * and onFinish is reported only when the task was not cancelled.
 */
package app.processor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import blur.BitmapBlur;
import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.SegmentationTask;

import java.nio.ByteBuffer;
import java.util.Map;

import org.tensorflow.lite.DataType;

/**
 * DeepLab分割任务 <br>
 * 功能：使用分割模型得到掩码，并在原图上应用合成透明结果
 */
public class DeepLabProcessor extends SegmentationTask {

    public DeepLabProcessor(BaseTask.TaskListener listener, String imagePath) {
        super(listener, imagePath);
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"DeepLab"};
    }

    @Override
    protected void process(Map models) {
        if (imagePath == null) {
            listener.onFailure();
            return;
        }

        // The model input is fixed at 257×257, and the output buffer is 257×257×21 floats to match
        // it.
        Bitmap matrixBitmapKey = bitmapLoader.load(imagePath, 257, 257);
        if (matrixBitmapKey == null || matrixBitmapKey.isRecycled()) {
            listener.onFailure();
            return;
        }


        Bitmap matrixBitmapKey2 = ImageUtils.resizeBitmap(matrixBitmapKey, 257, 257);
        ByteBuffer modelInSeg = ImageUtils.bitmapToBufferCentered(matrixBitmapKey2);
        if (modelInSeg == null) {
            listener.onFailure();
            return;
        }
        ByteBuffer mailBuffer = ImageUtils.allocateBuffer(257, 257, 21, DataType.FLOAT32);
        if (!runModel((ModelFile) models.get("DeepLab"), modelInSeg, mailBuffer)) {
            listener.onFailure();
            return;
        }
        // The mask stays 257×257 whatever the output size; composite() receives it together with
        // the larger reload.
        Bitmap matrixBitmap = toMaskBitmap(mailBuffer, 257);


//------------------------------------------------完成掩码




//-------------------------------------------------使用掩码
        Bitmap maskOutKey = bitmapLoader.load(imagePath, outputWidth, outputHeight);
        if (!isValidBitmap(maskOutKey)) {
            listener.onFailure();
            return;
        }
        // 用掩码与原图合成结果
        result = composite(maskOutKey, matrixBitmap);

        // result is already assigned at this point, so cancelling only suppresses onFinish.
        if (cancelled) {return;}
        listener.onFinish();
    }

    /**
     * 将模型输出的每像素类别向量转换为alpha掩码位图 <br>
     *
     * @param output 模型输出缓冲 <br>
     * @param size   掩码尺寸（正方形） <br>
     * @return 生成的alpha掩码位图 <br>
     */
    protected Bitmap toMaskBitmap(ByteBuffer output, int size) {
        Bitmap matrixBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        Matrix matrix = new Matrix();
        // The scale is size/size, which is 1, so the mapped position equals (x, y); x=2, y=1 reads
        // floats starting at byte (1×257×21 + 2×21)×4.
        matrix.setScale(1.0f * size / size, 1.0f * size / size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float[] position = new float[]{x, y};
                matrix.mapPoints(position);
                int best = 0;
                float max = 0;
                for (int c = 0; c < 21; c++) {
                    float val = output.getFloat(((int) position[1] * size * 21
                        + (int) position[0] * 21 + c)
                        * DataType.FLOAT32.byteSize());
                    // c == 0 seeds max with the first score, so the argmax holds even when every
                    // score is negative; class 0 becomes transparent and any other class opaque.
                    if (c == 0 || val > max) {
                        max = val;
                        best = c;
                    }
                }
                if (best > 0) {
                    matrixBitmap.setPixel(x, y, Color.BLACK);
                } else {
                    matrixBitmap.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }

        Bitmap enchancedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int alpha = Color.alpha(matrixBitmap.getPixel(y, x));
                // The alpha goes into the red channel so the blur can process it; red is later
                // read back as the mask alpha, which gives soft edges.
                enchancedBitmap.setPixel(y, x, Color.rgb(alpha, 0, 0));
            }
        }
        matrixBitmap.recycle();

        enchancedBitmap = BitmapBlur.blur(enchancedBitmap, 3, true);
        Bitmap enchancedMask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int alpha = Color.red(enchancedBitmap.getPixel(y, x));
                enchancedMask.setPixel(y, x, Color.argb(alpha, 0, 0, 0));
            }
        }
        enchancedBitmap.recycle();
        // The caller owns the returned ALPHA_8 mask; the intermediate bitmaps are recycled here.
        return enchancedMask;
    }

}

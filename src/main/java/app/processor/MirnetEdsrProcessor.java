/*
 * Enhances one image with the mirnet model and then the edsrx2 model, and stores the result,
 * rescaled by the scale field, in result. process() squares the image to getInputSize() and runs
 * mirnet directly through runInference, so that it can resize the input tensor first. It passes
 * mirnet's output to enhanceWithEdsr() and stretches the final bitmap by scale. Progress is
 * reported as four steps.
 */
package app.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.SuperResolutionTask;

import java.nio.ByteBuffer;
import java.util.Map;

import org.tensorflow.lite.DataType;

/**
 * Mirnet + EDSR 组合超分处理 <br>
 * 处理流程：分辨率缩放 → Mirnet增强 → EDSR超分 → 缩回原比例
 */
public class MirnetEdsrProcessor extends SuperResolutionTask {

    public MirnetEdsrProcessor(BaseTask.TaskListener listener, String imagePath) {
        super(listener, imagePath);
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"mirnet", "edsrx2"};
    }

    @Override
    protected void process(Map models) {
        int inputSize = getInputSize();
        if (imagePath == null) {
            listener.onFailure();
            return;
        }
        listener.onRunRatiocination(4, 1);

        Bitmap src = bitmapLoader.load(imagePath, inputSize, inputSize);
        if (!isValidBitmap(src)) {
            listener.onFailure();
            return;
        }

        Bitmap processed = src;

//-----------------------------------------------做缩放
        // 检查是否需要缩放到目标尺寸
        if (processed.getWidth() != inputSize || processed.getHeight() != inputSize) {
            Bitmap scaledBitmap = Bitmap.createBitmap(inputSize, inputSize, Bitmap.Config.ARGB_8888);
            Canvas scaledCanvas = new Canvas(scaledBitmap);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(1.0f * inputSize / processed.getWidth(), 1.0f * inputSize / processed.getHeight());
            scaledCanvas.drawBitmap(processed, scaleMatrix, null);
            // The original is recycled, so only the square copy is used from here on.
            processed.recycle();
            processed = scaledBitmap;
        }

        listener.onRunRatiocination(4, 2);

        int width = processed.getWidth();
        int height = processed.getHeight();

        ByteBuffer input = ImageUtils.bitmapToBuffer01(processed);
        if (input == null) {
            listener.onFailure();
            return;
        }
        // The output is sized like the input (width×height×3 floats), so mirnet's output is read
        // at the same spatial size.
        ByteBuffer output = ImageUtils.allocateBuffer(width, height, 3, DataType.FLOAT32);

//----------------------------------------------Mirnet
        ModelFile mirnetModel = (ModelFile) models.get("mirnet");
        if (mirnetModel == null || !mirnetModel.load()) {
            listener.onFailure();
            return;
        }
        boolean success = mirnetModel.runInference(new ModelFile.SingleOutputRunner() {
            @Override
            public void useInterpreter(org.tensorflow.lite.Interpreter interpreter) {
                // Resizing the input tensor to the square size and reallocating tensors happen
                // before inference, so the tensor shape matches the input buffer.
                interpreter.resizeInput(0, new int[]{1, inputSize, inputSize, 3});
                interpreter.allocateTensors();
            }

            @Override
            public Object getInputs() {
                return input;
            }

            @Override
            public Object getOutputs() {
                return output;
            }
        });
        if (!success) {
            listener.onFailure();
            return;
        }
        listener.onRunRatiocination(4, 3);

        // 承接mirnet
        Bitmap enchanceBitmap = ImageUtils.bufferToBitmap01(output, width, height);

//----------------------------------------------EDSR
        Bitmap edsrOut = enhanceWithEdsr(enchanceBitmap, (ModelFile) models.get("edsrx2"));
        // If enhanceWithEdsr returns null, the mirnet output is used as is.
        if (edsrOut == null) {
            edsrOut = enchanceBitmap;
        }
        if (!isValidBitmap(edsrOut)) {
            listener.onFailure();
            return;
        }

//----------------------------------------------缩回原比例

        // 恢复到原始缩放比例
        Matrix matrix = new Matrix();
        // Only one side grows: with scale 1.5 a 512×512 bitmap becomes 768×512, and with scale 0.5
        // it becomes 512×1024.
        matrix.setScale(scale >= 1 ? 1 * scale : 1, scale >= 1 ? 1 : 1 / scale);
        float[] mappedPoints = new float[2];
        mappedPoints[0] = edsrOut.getWidth();
        mappedPoints[1] = edsrOut.getHeight();
        matrix.mapPoints(mappedPoints);
        Bitmap scaledBitmap = Bitmap.createBitmap((int) mappedPoints[0], (int) mappedPoints[1],
            Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        scaledCanvas.drawBitmap(edsrOut, matrix, paint);
        // The source is recycled once drawn, so result holds the only live bitmap.
        edsrOut.recycle();

        result = scaledBitmap;
        listener.onRunRatiocination(4, 4);
        // result is assigned before this check, so cancelling only suppresses onFinish.
        if (cancelled) {return;}
        listener.onFinish();
    }

    /**
     * 根据内存状态选择合适的输入尺寸 <br>
     *
     * @return 目标输入尺寸 <br>
     */
    @Override
    protected int getInputSize() {
        // 128 under low memory, 256 otherwise; process() squares the image to this size.
        return ImageUtils.isLowMemory(appContext) ? 128 : 256;
    }
}

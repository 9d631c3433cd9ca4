/*
 * Turns one image into a cartoon-style image with the whitebox_cartoon_gan model and stores it in
 * result. process() squares the image to 512×512 and runs the model on a centered buffer. It
 * decodes the 512×512×3 float output and stretches it by the scale field. Progress is reported as
 * steps 1, 3 and 5 of 5.
 */
package app.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.segment.BaseTask;
import app.segment.CartoonTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;

import java.nio.ByteBuffer;
import java.util.Map;

import org.tensorflow.lite.DataType;

/**
 * WhiteboxCartoon 漫画风格任务 <br>
 * 功能：将输入图片转换为卡通风格
 */
public class WhiteboxCartoonProcessor extends CartoonTask {

    public WhiteboxCartoonProcessor(BaseTask.TaskListener listener, String imagePath) {
        super(listener, imagePath);
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"whitebox_cartoon_gan"};
    }

    @Override
    protected void process(Map models) {
        listener.onRunRatiocination(5, 1);
        if (imagePath == null) {
            listener.onFailure();
            return;
        }
        // The model input and output are both 512×512, so the output buffer, the decoded bitmap
        // and the final mapping all use this size.
        int inputSize = 512;

        Bitmap mondrianBitmap = bitmapLoader.load(imagePath, inputSize, inputSize);
        if (!isValidBitmap(mondrianBitmap)) {
            listener.onFailure();
            return;
        }
        // 检查是否需要缩放到模型输入尺寸
        if (mondrianBitmap.getWidth() != inputSize || mondrianBitmap.getHeight() != inputSize) {
            Bitmap scaledBitmap = Bitmap.createBitmap(inputSize, inputSize, Bitmap.Config.ARGB_8888);
            Canvas scaledCanvas = new Canvas(scaledBitmap);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(1.0f * inputSize / mondrianBitmap.getWidth(), 1.0f * inputSize / mondrianBitmap.getHeight());
            scaledCanvas.drawBitmap(mondrianBitmap, scaleMatrix, null);
            mondrianBitmap.recycle();
            mondrianBitmap = scaledBitmap;
        }

        listener.onRunRatiocination(5, 3);

        ByteBuffer input = ImageUtils.bitmapToBufferCentered(mondrianBitmap);
        if (input == null) {
            listener.onFailure();
            return;
        }
        ByteBuffer output = ImageUtils.allocateBuffer(inputSize, inputSize, 3, DataType.FLOAT32);

//----------------------------------------------打开模型运行
        if (!runModel((ModelFile) models.get("whitebox_cartoon_gan"), input, output)) {
            listener.onFailure();
            return;
        }

        Bitmap enchanceBitmap = ImageUtils.bufferToBitmapCentered(output, inputSize, inputSize);
        if (!isValidBitmap(enchanceBitmap)) {
            listener.onFailure();
            return;
        }

        // 缩放回原始宽高
        Matrix matrix = new Matrix();
        // Only one side grows: with scale 1.5 the 512×512 output becomes 768×512, and with scale
        // 0.5 it becomes 512×1024.
        matrix.setScale(scale >= 1 ? 1 * scale : 1, scale >= 1 ? 1 : 1 / scale);
        float[] mappedPoints = new float[2];
        // The size comes from inputSize rather than the bitmap; this matches because the output
        // was decoded at inputSize×inputSize.
        mappedPoints[0] = inputSize;
        mappedPoints[1] = inputSize;
        matrix.mapPoints(mappedPoints);
        Bitmap scaledBitmap = Bitmap.createBitmap((int) mappedPoints[0], (int) mappedPoints[1],
            Bitmap.Config.ARGB_8888);
        Canvas scaledCanvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        scaledCanvas.drawBitmap(enchanceBitmap, matrix, paint);
        result = scaledBitmap;

        listener.onRunRatiocination(5, 5);
        // result is assigned before this check, so cancelling only suppresses onFinish.
        if (cancelled) {return;}
        listener.onFinish();
    }
}

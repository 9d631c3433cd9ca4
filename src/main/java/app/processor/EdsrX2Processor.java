/*
 * Supplies the hooks of the shared super-resolution task for the edsrx2 model. It sets an output
 * scale of 2 and a maximum size of 128 under low memory or 256 otherwise. The centered conversion
 * is used in both directions, between bitmap and buffer.
 */
package app.processor;

import android.graphics.Bitmap;

import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.SuperResolutionTask2;

import java.nio.ByteBuffer;

/**
 * EDSR x2 超分处理任务
 * <p>
 * 功能：对 EDSR 模型执行 x2 超分，输出高清图片。适用于需要提高分辨率的场景。
 */
public class EdsrX2Processor extends SuperResolutionTask2 {

    /**
     * 初始化任务
     *
     * @param listener  任务监听
     * @param imagePath 待处理图片路径
     */
    public EdsrX2Processor(BaseTask.TaskListener listener, String imagePath) {
        super(listener, imagePath);
    }

    @Override
    protected ByteBuffer toInputBuffer(Bitmap bitmap) {
        return ImageUtils.bitmapToBufferCentered(bitmap);
    }

    @Override
    protected int getOutputScale() {
        return 2;
    }

    @Override
    protected int getMaxSize() {
        // The cap halves when memory is low.
        return ImageUtils.isLowMemory(context) ? 128 : 256;
    }

    @Override
    protected Bitmap toBitmap(ByteBuffer byteBuffer, int width, int height) {
        return ImageUtils.bufferToBitmapCentered(byteBuffer, width, height);
    }

    @Override
    protected String getModelName() {
        return "edsrx2";
    }
}

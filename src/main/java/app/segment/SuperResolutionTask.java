/*
 * Enhances one image and stretches it to a requested aspect ratio. process squares the input to
 * getInputSize pixels and runs the mirnet_int model at that size. enhanceWithEdsr then doubles the
 * size with the edsrx2 model, and the mirnet result is kept if that step yields null. Finally the
 * square is widened or heightened by scale. Progress is reported as steps 1 to 4 of 4, and any
 * failed step reports onFailure and leaves result unset.
 */
package app.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;

public class SuperResolutionTask extends BaseTask {
    protected Bitmap result;
    protected String imagePath;
    protected Context appContext;
    /**
     * Target width-to-height ratio of the output; 1 keeps it square. It is read only at the end of
     * process, so setScale must come first.
     */
    protected float scale=1;

    public SuperResolutionTask(TaskListener listener, String imagePath) {
        super(listener);
        this.imagePath = imagePath;
    }

    @Override
    protected String[] modelNames() {
        return new String[]{"mirnet_int", "edsrx2"};
    }

    @Override
    protected void process(Map<String, ModelFile> models) {
        final int inputSize = getInputSize();
        if(imagePath == null) {
            listener.onFailure();
            return;
        }
        listener.onRunRatiocination(4, 1);

        Bitmap bitmap = bitmapLoader.load(imagePath, inputSize, inputSize);
        if(!isValidBitmap(bitmap)) {
            listener.onFailure();
            return;
        }
        int w=bitmap.getWidth(), h=bitmap.getHeight();
        // A loaded image that is not exactly 400 square is stretched, not cropped, so its aspect
        // ratio is lost; scale sets the final ratio later.
        if(w != inputSize || h != inputSize) {
            // new bitmap for output
            Bitmap dst = Bitmap.createBitmap(inputSize, inputSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            Bitmap src = bitmap;
            Matrix matrix = new Matrix();
            matrix.setScale(inputSize*1.0f/w, inputSize*1.0f/h);
            canvas.drawBitmap(src, matrix, null);
            src.recycle();
            bitmap = dst;
        }

        listener.onRunRatiocination(4, 2);

        // run model
        w=bitmap.getWidth();
        h=bitmap.getHeight();
        ByteBuffer inBuffer = ImageUtils.bitmapToBuffer01(bitmap);
        if(inBuffer == null) {
            listener.onFailure();
            return;
        }
        // mirnet_int output has the same size as its input with three float channels, and
        // bufferToBitmap01 reads it back.
        ByteBuffer outBuffer = ImageUtils.allocateBuffer(w, h, 3, DataType.FLOAT32);
        boolean ok = runModel(models.get("mirnet_int"), inBuffer, outBuffer);
        if(!ok) {
            listener.onFailure();
            return;
        }

        listener.onRunRatiocination(4, 3);

        bitmap = ImageUtils.bufferToBitmap01(outBuffer, w, h);

        Bitmap output = enhanceWithEdsr(bitmap, models.get("edsrx2"));
        // Null from enhanceWithEdsr means the model was missing, failed to load or failed to run;
        // the 400-pixel mirnet result is then kept.
        if(output != null) bitmap = output;

        if(!isValidBitmap(bitmap)) {
            listener.onFailure();
            return;
        }
        // 按宽高比拉伸到目标比例
        Matrix matrix = new Matrix();
        float scaleX=1, scaleY=1;
        // Scale 1.5 on an 800 square gives 1200 by 800, and scale 0.5 gives 800 by 1600, so
        // neither side ever shrinks.
        if(scale >= 1) scaleX = scale;
        else scaleY = 1 / scale;
        matrix.setScale(scaleX, scaleY);
        // Mapping the far corner through the matrix gives the canvas size for the output.
        float[] pts = new float[] {bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(pts);
        output = Bitmap.createBitmap((int)pts[0], (int)pts[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        bitmap.recycle();
        bitmap = output;

        result = bitmap;
        listener.onRunRatiocination(4, 4);
        // onFinish is skipped when cancelled, although result is already set.
        if(!cancelled) listener.onFinish();
    }

    // 输入图像要缩放到的尺寸
    protected int getInputSize() {
        // Subclasses may override this; enhanceWithEdsr also sizes the interpreter input from it.
        return 400;
    }

    public Bitmap getResult() {
        return result;
    }

    public SuperResolutionTask setContext(Context context) {
        this.appContext = context;
        return this;
    }

    public SuperResolutionTask setScale(float scale) {
        // Values within 0.01 of 1 snap to 1, and zero or negative values fall back to 1, so 0.995
        // and -2 both become 1.
        if(Math.abs(1-scale) < 0.01) scale = 1;
        this.scale = scale;
        if(this.scale <= 0) this.scale = 1;
        return this;
    }

    // 利用EDSR-x2将图像放大两倍
    protected Bitmap enhanceWithEdsr(Bitmap bitmap, ModelFile model) {
        // This input buffer is built centered, unlike the 0 to 1 buffer given to mirnet_int; a
        // null buffer returns the input bitmap unchanged rather than null.
        final int size = getInputSize();
        ByteBuffer input = ImageUtils.bitmapToBufferCentered(bitmap);
        if(input == null)  return bitmap;

        // The output buffer holds floats for twice the input size: an 800 square at the default
        // 400.
        final int outSize = 2 * size;
        ByteBuffer output = ImageUtils.allocateBuffer(outSize, outSize, 3, DataType.FLOAT32);
        boolean ok = false;
        if(model != null && model.load()) {
            ok = model.runInference(new ModelFile.SingleOutputRunner() {
                @Override
                public void useInterpreter(Interpreter interpreter) {
                    // resize the input tensor to the input size and reallocate
                    interpreter.resizeInput(0, new int[]{1, size, size, 3});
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
        }

        if (!ok) return  null;

        return ImageUtils.bufferToBitmapCentered(output, outSize, outSize);
    }
}

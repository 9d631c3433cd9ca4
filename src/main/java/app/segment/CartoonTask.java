/*
 * Turns one image into a stylised, upscaled bitmap in two model passes. The image is loaded and
 * stretched to 512 by 512, then run through whitebox_cartoon_gan into a 512 by 512 by 3 float
 * buffer. That buffer is fed straight into srwnn_n_1, whose 1024 by 1024 output is converted back
 * to a bitmap. The bitmap is stretched to the aspect ratio in scale and kept in result for
 * getResult, with progress steps 1, 3 and 5 of 5 sent to the listener.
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

public class CartoonTask extends BaseTask {
    protected String imagePath;
    protected Bitmap result;
    protected float scale=1;
    protected Context context;
    public CartoonTask(TaskListener listener, String imagePath) {
        super(listener);
        this.imagePath = imagePath;
    }

    @Override
    protected String[] modelNames() {
        return new String[] {"whitebox_cartoon_gan","srwnn_n_1" };
    }
    @Override
    protected void process(final Map models){
        listener.onRunRatiocination(5,1);
        if(imagePath==null ) {
            listener.onFailure();
            return;
        }
        int size=512;
        Bitmap bitmap= bitmapLoader.load(imagePath,size,size);
        if(!isValidBitmap(bitmap)){
            listener.onFailure();;
            return;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The stretch ignores aspect ratio, and the loaded bitmap is recycled once copied.
        if(srcWidth != size || srcHeight != size) {
            Bitmap scaledBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            Matrix matrix = new Matrix();
            float ratio = size * 1.0f;
            matrix.setScale(ratio/ srcWidth,ratio  / srcHeight);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        listener.onRunRatiocination(5,3);
        final ByteBuffer inputBuffer=ImageUtils.bitmapToBufferCentered(bitmap);
        if(inputBuffer==null){
            listener.onFailure();;
            return;
        }
        // Sized for a 512 by 512 by 3 float output and reused unchanged as the second model's
        // input.
        final ByteBuffer whiteBoxOutPx = ImageUtils.allocateBuffer(size, size, 3, DataType.FLOAT32);
        ModelFile model = (ModelFile)models.get("whitebox_cartoon_gan");

        if (!runModel(model, inputBuffer, whiteBoxOutPx)) {
            listener.onFailure();;
            return;
        }
        int srNupscale=2;
        int outWidth= size*srNupscale;
        int outHeight= size*srNupscale;
        final ByteBuffer outPx = ImageUtils.allocateBuffer(outWidth, outHeight, 3, DataType.FLOAT32);
        model = (ModelFile)models.get("srwnn_n_1");
        if (model == null || !model.load() || !model.runInference(new ModelFile.SingleOutputRunner() {
            @Override
            public void useInterpreter(org.tensorflow.lite.Interpreter interpreter) {
                // The second model's input is resized to the first model's output shape before it
                // runs.
                int[] shape = new int[]{1, size,size, 3};
                interpreter.resizeInput(0, shape);
            }
            @Override
            public Object getInputs() {
                return whiteBoxOutPx;
            }

            @Override
            public Object getOutputs() {
                return outPx;
            }
        })) {
            listener.onFailure();;
            return;
        } else {
            Bitmap srNBitmap=ImageUtils.bufferToBitmapCentered(outPx, outWidth, outHeight);
            if(!isValidBitmap(srNBitmap)){
                listener.onFailure();
                return;
            }
            Matrix matrix = new Matrix();
            float scaleWidth=1,scaleHeight=1;
            // Only one side grows, so the output's width-to-height ratio equals scale: scale 1.5
            // maps 1024 by 1024 to 1536 by 1024, and scale 0.5 gives a height of 1024 / 0.5 = 2048
            // with width 1024.
            if(this.scale>=1) {
                scaleWidth = this.scale*1.0f;
            }else{
                scaleHeight = 1.0f/this.scale;
            }
            matrix.setScale(scaleWidth, scaleHeight);
            float[] wh={outWidth,outHeight};
            matrix.mapPoints(wh);
            Bitmap scalebitmap =  Bitmap.createBitmap((int)wh[0], (int)wh[1], Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scalebitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(srNBitmap, matrix, paint);
            result=scalebitmap;
            listener.onRunRatiocination(5,5);
            // A cancelled run still stores result but skips onFinish.
            if(!cancelled) {
                listener.onFinish();
            }
        }

    }

    public Bitmap getResult() {
        return result;
    }

    public CartoonTask setContext(Context context) {
        this.context=context;
        return this;
    }

    /**
     * Values within 0.01 of 1, such as 0.995, become exactly 1, and zero or negative values become
     * 1, which keeps 1 / scale in process positive and finite.
     */
    public CartoonTask setScale(float scale) {
        this.scale=scale;
        if(Math.abs(1-scale)<0.01){
            this.scale=1.0f;
        }
        if(this.scale<=0){
            this.scale=1.0f;
        }
        return this;
    }

}

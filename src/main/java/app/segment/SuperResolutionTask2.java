/*
 * Upscales one image with a single super-resolution model and then stretches it to a requested
 * aspect ratio. process takes the smaller side from setSize, capped at getMaxSize, and loads the
 * image as a square of that side. It runs the model named by getModelName with the input shape set
 * to that square and sizes the output buffer by getOutputScale. The result is converted by
 * toBitmap, stretched by scale as width over height and kept for getResult; the protected hooks
 * let subclasses change the model, buffers, factor and cap.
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

//超分辨率放大后再按scale拉伸
public class SuperResolutionTask2 extends BaseTask{
    private String imagePath;
    private Bitmap result;
    private float scale=1;
    private int targetHeight;
    private int targetWidth;
    protected Context context;
    public SuperResolutionTask2(TaskListener listener, String imagePath) {
        super(listener);
        this.imagePath = imagePath;
    }

    @Override
    protected String[] modelNames() {
        return new String[] {getModelName() };
    }
    protected ByteBuffer toInputBuffer(Bitmap bitmap){
        return ImageUtils.bitmapToBufferCentered(bitmap);
    }
    protected int getOutputScale(){
        return 2;
    }
    protected int getMaxSize(){
        return 512;
    }
    @Override
    protected void process(final Map models){
        // setSize must be called with positive values first: setSize(800, 600) gives 600, which is
        // then capped to 512.
        int fixSize = Math.min(targetWidth, targetHeight);
        final String modelName= getModelName();
        // This local is the model's upscale factor and hides the field; the stretch below reads
        // this.scale.
        final int scale=getOutputScale();
        int maxSize=getMaxSize();
        if(fixSize>maxSize){
            fixSize=maxSize;
        }
        if(imagePath==null ||fixSize <=0) {
            listener.onFailure();
            return;
        }
        int targetSize=fixSize;
        // An odd side is rounded up for loading, for example 301 to 302. If the loader returns a
        // different size, the stretch goes to fixSize instead, so the square side ends up as
        // targetSize or fixSize.
        if(fixSize%2 !=0){
            targetSize=fixSize+1;
        }
        listener.onRunRatiocination(5,1);
        Bitmap bitmap= bitmapLoader.load(imagePath,targetSize,targetSize);
        if(!isValidBitmap(bitmap)){
            listener.onFailure();;
            return;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if(srcWidth != targetSize || srcHeight != targetSize) {
            Bitmap scaledBitmap = Bitmap.createBitmap(fixSize, fixSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            Matrix matrix = new Matrix();
            float ratio = fixSize * 1.0f;
            matrix.setScale(ratio/ srcWidth,ratio  / srcHeight);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap.recycle();
            bitmap = scaledBitmap;
        }
        listener.onRunRatiocination(5,3);
        int inWidth=bitmap.getWidth();
        int inHeight= bitmap.getHeight();
        int outWidth= inWidth *scale;
        int outHeight= inHeight *scale;
        final ByteBuffer inputBuffer=toInputBuffer(bitmap);
        if(inputBuffer==null){
            listener.onFailure();;
            return;
        }
        // Sized from getOutputScale, so that factor must match what the model writes: a 512 input
        // gives 1024 by 1024 by 3 floats.
        final ByteBuffer outPx = ImageUtils.allocateBuffer(outWidth, outHeight, 3, DataType.FLOAT32);
        ModelFile model = (ModelFile)models.get(modelName);
        if (model == null || !model.load() || !model.runInference(new ModelFile.SingleOutputRunner() {
            @Override
            public void useInterpreter(org.tensorflow.lite.Interpreter interpreter) {
                // The bitmap is square on both branches above, so the order of width and height in
                // the shape does not matter.
                int[] shape = new int[]{1, inWidth,inHeight, 3};
                interpreter.resizeInput(0, shape);
                interpreter.allocateTensors();
            }
            @Override
            public Object getInputs() {
                return inputBuffer;
            }

            @Override
            public Object getOutputs() {
                return outPx;
            }
        })) {
            listener.onFailure();;
            return;
        } else {
            result=toBitmap(outPx,outWidth,outHeight);
            if(!isValidBitmap(result)){
                listener.onFailure();
                return;
            }

            Matrix matrix = new Matrix();
            float scaleWidth=1,scaleHeight=1;
            // With scale 1.5, 1024 by 1024 becomes 1536 by 1024; with scale 0.5 it becomes 1024 by
            // 2048.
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
            canvas.drawBitmap(result, matrix, paint);
            // The model-size bitmap is recycled once drawn, and result then points at the
            // stretched copy.
            result.recycle();
            result=scalebitmap;
            listener.onRunRatiocination(5,5);
            if(!cancelled) {
                listener.onFinish();
            }
        }

    }


    public Bitmap getResult() {
        return result;
    }

    protected Bitmap toBitmap(ByteBuffer buf,int width,int height){
        return ImageUtils.bufferToBitmapCentered(buf, width, height);
    }

    protected String getModelName(){
        return "srwnn_n_1";
    }
    public SuperResolutionTask2 setContext(Context context) {
        this.context=context;
        return this;
    }

    public SuperResolutionTask2 setScale(float scale) {
        this.scale=scale;
        if(Math.abs(1-scale)<0.01){
            this.scale=1.0f;
        }
        if(this.scale<=0){
            this.scale=1.0f;
        }
        return this;
    }

    public SuperResolutionTask2 setSize(int width, int height) {
        this.targetWidth=width;
        this.targetHeight=height;
        return this;
    }
}

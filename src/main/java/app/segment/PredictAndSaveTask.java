/*
 * Combines a reference image and a content image through two models and saves the result as a PNG.
 * The reference is centre-cropped to 256 by 256 and run through the predict model into 100 floats.
 * The content image is stretched to a getTargetSize square, and both go into the transform model.
 * Its size by size by 3 output becomes a bitmap, is stretched to the aspect ratio in scale and is
 * written under outputDir, with the path kept for getResultPath; setContext and setOutputDir must
 * be called before run.
 */
package app.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.DataType;

public class PredictAndSaveTask extends BaseTask{
    protected String inputPath;
    protected String referencePath;
    protected float scale = 1;
    protected String resultPath;
    protected String outputDir;
    protected Context context;
    public PredictAndSaveTask(TaskListener listener,String inputPath,String referencePath) {
        super(listener);
        this.inputPath = inputPath;
        this.referencePath = referencePath;
    }
    @Override
    protected String[] modelNames() {
        return new String[] {getPredictModelName(),"transform"};
    }
    @Override
    protected void process(final Map models){
        final int size = getTargetSize();
        // Either path missing fails at once, before any progress step.
        if(referencePath != null && inputPath != null) {
            Bitmap refBp = bitmapLoader.load(referencePath, 256, 256);//加载图片像素可以不一样大
            if(!isValidBitmap(refBp)){
                listener.onFailure();
                return;
            }
            listener.onRunRatiocination(5,1);
            int srcWidth = refBp.getWidth();
            int srcHeight = refBp.getHeight();
            if(srcWidth != 256 || srcHeight != 256) {
                Bitmap scaledBitmap = Bitmap.createBitmap(256,256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaledBitmap);
                Matrix matrix = new Matrix();
                // Scales the shorter side to 256 and shifts by half the overflow to keep the
                // centre: a 512 by 256 source gets ratio 1 and dx = -128, and a 300 by 400 source
                // gets ratio about 0.853 and dy about -42.7.
                float ratio = 256 * 1.0f / Math.min(srcWidth, srcHeight);
                float dx = 0;
                float dy = 0;
                float diff =ratio* (Math.max(srcWidth, srcHeight) - Math.min(srcWidth, srcHeight));
                if (srcWidth >= srcHeight) {
                    dx = -diff / 2;
                } else {
                    dy = -diff / 2;
                }
                matrix.setScale(ratio, ratio);
                matrix.postTranslate(dx, dy);
                canvas.drawBitmap(refBp, matrix, null);
                refBp=scaledBitmap;
            }
            //转成buffer后运行predict模型
            ByteBuffer pxBuf = ImageUtils.bitmapToBuffer01(refBp);
            if(pxBuf==null){
                listener.onFailure();;
                return;
            }
            // Sized for the 1 by 1 by 100 float vector the predict model writes; it later becomes
            // the transform model's first input.
            final ByteBuffer outPx = ImageUtils.allocateBuffer(1, 1, 100, DataType.FLOAT32);
            // getPredictModelName also feeds modelNames, so an override changes the loaded model
            // and this lookup together.
            ModelFile model = (ModelFile) models.get(getPredictModelName());
            if (!runModel(model, pxBuf, outPx)) {
                listener.onFailure();
                return;
            }
            listener.onRunRatiocination(5, 2);
            final ByteBuffer outData = ImageUtils.allocateBuffer(size, size, 3, DataType.FLOAT32);
            final ModelFile transform = (ModelFile) models.get("transform");
            Bitmap contentBp = bitmapLoader.load(inputPath,size,size);
            if(!isValidBitmap(contentBp)){
                listener.onFailure();
                return;
            }
            srcWidth = contentBp.getWidth();
            srcHeight = contentBp.getHeight();
            if(srcWidth != size || srcHeight != size) {
                Bitmap newBp=Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBp);
                Matrix matrix = new Matrix();
                float ratio = size*1.0f;
                // Unlike the reference, the content image is stretched without keeping its aspect
                // ratio.
                matrix.setScale(ratio / srcWidth, ratio / srcHeight);
                canvas.drawBitmap(contentBp, matrix, null);
                contentBp.recycle();
                contentBp=newBp;
            }
            listener.onRunRatiocination(5,3);
            ByteBuffer pixelBuffer =ImageUtils.bitmapToBuffer01(contentBp);
            if(pixelBuffer==null){
                listener.onFailure();
                return;
            }
            //把上面运行得到的100维用作输入，处理的数据作第二个输入，然后运行transform模型即可。
            if (transform != null &&transform.load()) {
                if (!transform.runMultiOutputInference(new ModelFile.MultiOutputRunner() {
                    @Override
                    public void useInterpreter(org.tensorflow.lite.Interpreter interpreter) {
                        // Input 1 is the content buffer, matching its position in getInputs. It is
                        // resized to size by size before tensors are reallocated, so the model
                        // accepts the target size.
                        int[] shape = new int[]{1, size, size, 3};
                        interpreter.resizeInput(1, shape);
                        interpreter.allocateTensors();
                    }
                    @Override
                    public Map getOutputMap() {
                        return new HashMap() {{
                            put(0, outData);
                        }};
                    }

                    @Override
                    public Object[] getInputs() {
                        return new Object[]{outPx, pixelBuffer};
                    }
                })) {
                    listener.onFailure();
                    return;
                } else {
                    listener.onRunRatiocination(5,4);
                    float cropScale = 1;
                    int cropWidth = size, cropHeight = size;
                    // Only one side grows, so the saved image's width-to-height ratio is about
                    // scale: with size 720, scale 1.5 gives 1080 by 720 and scale 0.8 gives 720 by
                    // 900.
                    if (scale >= 1) {
                        cropScale = scale;
                        cropWidth = (int) (size * cropScale);
                    } else {
                        cropHeight = (int) (size / scale);
                    }

                    Bitmap outSrc = ImageUtils.bufferToBitmap01(outData, size, size);
                    Matrix matrix = new Matrix();
                    matrix.setScale(cropWidth * 1.0f / size, cropHeight * 1.0f / size);
                    Bitmap outBp = Bitmap.createBitmap(outSrc, 0, 0, size, size, matrix, true);
                    outSrc.recycle();
                    // saveBitmap recycles outBp on every path, so outBp must not be used after
                    // this line.
                    resultPath=saveBitmap(outBp);
                    if (resultPath == null) {
                        listener.onFailure();
                        return;
                    }
                    listener.onRunRatiocination(5, 5);
                    if (!cancelled) {
                        listener.onFinish();
                    }
                }
            } else {
                listener.onFailure();
                return;
            }
        }else{
            listener.onFailure();
            return;
        }
    }
    /**
     * Overridable hook; the target size sets the content image size, the transform input shape and
     * the output size together.
     */
    protected int getTargetSize(){
        return 720;
    }
    public String getResultPath() {
        return resultPath;
    }

    protected String getPredictModelName(){
        return "predict";
    }
    protected String saveBitmap(Bitmap bitmap){
        // outputDir is joined without a separator, so it needs a trailing one; the file name is
        // the current time in milliseconds.
        String pathOut = outputDir + System.currentTimeMillis() + ".png";
        Uri outUri = Uri.parse("file://" + pathOut);
        try {
            // Any exception, including a null context or a failed open, returns null, and process
            // then reports onFailure; the bitmap is recycled in finally either way.
            OutputStream out = context.getContentResolver().openOutputStream(outUri);
            if (!bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            bitmap.recycle();
        }
        return pathOut;
    }
    public PredictAndSaveTask setContext(Context context){
        this.context=context;
        return this;
    }
    public PredictAndSaveTask setOutputDir(String outputDir){
        this.outputDir=outputDir;
        return this;
    }
    /**
     * Near 1 snaps to 1 and non-positive becomes 1, so 720 / scale in process stays finite.
     */
    public PredictAndSaveTask setScale(float scale){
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

/*
 * Runs named TensorFlow Lite models over images. A subclass lists its model names and implements
 * process, and this class resolves those names through ModelRegistry into one name-to-ModelFile
 * map. It reports whether all models are on disk and downloads the missing ones with a combined
 * progress figure. run resolves the map on first use, checks readiness and calls process
 * synchronously on the caller's thread. Results go to the TaskListener given at construction;
 * setBitmapLoader must be called before run, because the subclasses' process methods use
 * bitmapLoader without a null check.
 */
package app.segment;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTask {
    protected TaskListener listener;
    /**
     * Set by cancel; the subclasses read it only just before onFinish, so a cancelled run still
     * does its work and merely skips that call.
     */
    protected boolean cancelled=false;
    /**
     * Filled lazily by loadModels the first time isReady, download or run finds it empty, keyed by
     * the names from modelNames.
     */
    private Map<String,ModelFile> models;
    protected BitmapLoader bitmapLoader;
    public BaseTask( TaskListener listener) {
        this.listener = listener;
        this.models = new HashMap<>();
    }
    protected abstract String[] modelNames();
    protected abstract void process(final Map<String, ModelFile> models);
    /**
     * If the map was never loaded, the loop does nothing and only the flag changes.
     */
    public void cancel() {
        cancelled=true;
        for(ModelFile modelFile:models.values()){
            modelFile.cancel();
        }
    }
    /**
     * With an empty modelNames the map stays empty and this returns true.
     */
    public boolean isReady(){
        if(models.size() == 0){
            loadModels();
        }
        for(ModelFile modelFile:models.values()){
            if(!modelFile.isDownloaded()){
                return false;
            }
        }
        return true;
    }
    /**
     * A repeated name overwrites its key, and a second call replaces entries rather than adding to
     * them.
     */
    public void loadModels() {
        String[] modelNames= modelNames();
        ModelRegistry registry =ModelRegistry.getInstance();
        for(int i=0;i<modelNames.length;++i){
            String modelName=modelNames[i];
            ModelFile model=registry.findModel(modelName);
            models.put(modelName,model);
        }
    }
    /**
     * Gives the listener one progress stream over all missing bytes, then a single final onSucceed
     * or onFailure once successes plus failures cover every model. The two lists exist only for
     * this call and also serve as the lock.
     */
    public void download(Context context, final ModelFile.DownloadListener downloadListener) {
        if(models.size() == 0){
            loadModels();
        }
        final List<ModelFile> successModels=new ArrayList<>();
        final List<ModelFile> failedModels=new ArrayList<>();
        totalBytes =1;//初始为1，避免除以0
        // Both counters start at 1: with one missing model of 99 expected bytes, totalBytes is
        // 100, and after 49 bytes arrive progress is 50 * 100 / 100 = 50.
        downloadedBytes =1;
        // Models already on disk count as successes before any download starts, so the last
        // download to finish counts them too. If all of them are, no listener callback fires.
        for(ModelFile modelFile:models.values()){
            if(modelFile.isDownloaded()){
                successModels.add(modelFile);
            }
        }
        for(ModelFile modelFile:models.values()){
            if(!modelFile.isDownloaded()){
                totalBytes +=modelFile.getExpectedSize();
                modelFile.download(context, new ModelFile.DownloadListener() {
                    @Override
                    public void downloadProgress(ModelFile modelFile, long bytes) {
                        long downloaded;
                        synchronized (successModels) {
                            downloadedBytes += bytes;
                            downloaded = downloadedBytes;
                        }
                        float progress=downloaded*1.0f/ totalBytes *100;
                        if(downloadListener!=null){
                            downloadListener.downloadProgress(modelFile,(int)progress);
                        }
                    }

                    @Override
                    public void onDownloading(ModelFile modelFile) {

                        if(downloadListener!=null){
                            downloadListener.onDownloading(modelFile);
                        }
                    }

                    @Override
                    public void onFailure(ModelFile modelFile) {
                        // Models finish on the HTTP client's threads: the add and the count are
                        // one step under the lists' lock, so no result is lost or counted twice.
                        synchronized (successModels) {
                            failedModels.add(modelFile);
                            // A failure is passed on only when it is the last result to arrive, so
                            // the final callback fires once.
                            if(failedModels.size()+successModels.size()==models.size()){
                                if(downloadListener!=null){
                                    downloadListener.onFailure(modelFile);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartDownload(ModelFile modelFile) {

                        if(downloadListener!=null){
                            downloadListener.onStartDownload(modelFile);
                        }
                    }

                    @Override
                    public void onSucceed(ModelFile modelFile) {
                        synchronized (successModels) {
                            successModels.add(modelFile);
                            if(failedModels.size()+successModels.size()==models.size()){
                                if(downloadListener==null){
                                    return;
                                }
                                // An earlier failure turns the final callback into onFailure,
                                // carrying the last model to finish rather than the one that
                                // failed.
                                if(failedModels.size()>0){
                                    downloadListener.onFailure(modelFile);
                                }else{
                                    downloadListener.onSucceed(modelFile);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public boolean isValidBitmap(Bitmap bitmap){
        return bitmap!=null && !bitmap.isRecycled()
                && bitmap.getWidth()>0 && bitmap.getHeight()>0;
    }

    /**
     * Loads before running. The empty useInterpreter leaves the input shape as the model defines
     * it, so input must already match it. A null model or a failed load gives false.
     */
    public boolean runModel(ModelFile model, ByteBuffer input, ByteBuffer outPx ) {
        if (model == null || !model.load() ) {
            return false;
        } else {
            return model.runInference(new ModelFile.SingleOutputRunner() {
                @Override
                public void useInterpreter(org.tensorflow.lite.Interpreter interpreter) {
                }
                @Override
                public Object getInputs() {
                    return input;
                }
                @Override
                public Object getOutputs() {
                    return outPx;
                }
            });
        }
    }

    /**
     * The shown tasks call onRunRatiocination with total 5 and steps from 1 to 5, then onFinish,
     * or call onFailure at the first step that fails.
     */
    public static interface TaskListener{
        public void onStartRatiocination();
        public void onRunRatiocination(int total, int step);
        public void onFinish();
        public void onFailure();
    }
    /**
     * Shared by all download calls on this task and reset at the start of each.
     */
    private long totalBytes;
    private long downloadedBytes;
    public void setBitmapLoader(final BitmapLoader oriLoader){
        // A null, recycled or zero-sized load is replaced by a blank targetWidth by targetHeight
        // ARGB_4444 bitmap, so the subclasses' isValidBitmap checks after loading pass and
        // processing continues on blank pixels.
        this.bitmapLoader=(path, targetWidth, targetHeight) -> {
            Bitmap bitmap=oriLoader.load(path,targetWidth,targetHeight);
            if(bitmap==null || bitmap.isRecycled()
                    ||bitmap.getWidth()==0||bitmap.getHeight()==0){
                bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_4444);
            }
            return bitmap;
        };
    }


    /**
     * Returns true once process has been entered; whether process succeeded reaches only the
     * listener.
     */
    public boolean run(){
        if(models.size() == 0){
            loadModels();
        }
        if(isReady()){
            if(listener!=null){
                listener.onStartRatiocination();
            }
            process(models);
            return true;
        }
        return false;
    }
    public static interface BitmapLoader{
        public Bitmap load(final String fullPath, int targetWidth, int targetHeight);

        /**
         * Decodes the picture at uri (sub-sampled to about size, EXIF rotation applied) on a
         * background thread and hands it to listener on the main thread.
         */
        public static void loadBitmap(Context context, android.net.Uri uri, int size, crop.BitmapCropListener listener) {
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            new Thread(() -> {
                Bitmap bitmap = mobi.alriro.collagequick.utils.SampleBitmapCrop.CropItemImage(context, uri, size);
                main.post(() -> listener.onBitmapCropFinish(bitmap));
            }).start();
        }
    }
}

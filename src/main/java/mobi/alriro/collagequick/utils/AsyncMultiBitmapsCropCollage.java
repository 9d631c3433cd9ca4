/*
 * Loads a bitmap for each path on a background thread. A path whose image width reads as zero or
 * less gets a thumbnail from the video icon pool; any other path is decoded down-sampled to
 * maxSize. The handler posts back to the thread that created this object once loading ends, and
 * failures are logged.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import bitmap.BitmapSampler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.album.VideoIconPool;
import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapsCrop;

/**
 * 处理选择素材异步执行裁剪操作类
 */
public class AsyncMultiBitmapsCropCollage extends AsyncMultiBitmapsCrop {

    /**
     * Kept locally because cropBitmapsList reads them on the worker thread.
     */
    private Context context;
    private List<String> path;
    private int maxSize;
    private String type;

    public AsyncMultiBitmapsCropCollage(Context context, List<String> path, int maxSize, String type) {
        super(context,path,maxSize, type);
        this.context=context;
        this.path=path;
        this.maxSize=maxSize;
        this.type = type;
    }


    @Override
    public void setOnMultiBitmapCropListener(OnMultiBitmapCropListener listener) {
    }

    private OnMultiBitmapCropListener listener;

    /**
     * new Handler() binds to the constructing thread's Looper, so this object must be created on a
     * thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void execute() {
        // Cropping runs on a new thread; any exception is caught and logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cropBitmapsList();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 未设置监听器，结果不回调
                        }
                    });
                } catch (Exception e) {
                    // 裁剪失败时记录日志
                    Log.e("AsyncMultiBitmapsCropCollage", "cropBitmapsList failed", e);
                }
            }
        }).start();
    }

    /**
     * Paths that load as null are skipped, so the result can be shorter than path and its indexes
     * need not match.
     */
    private List<Bitmap> cropBitmapsList() {
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        Bitmap bitmap;
        for (String url : path) {
            if(ImgUtils.getBitmapWidth(url) <= 0){
                bitmap = VideoIconPool.getSingleton().getVideoThumbnail(url, 1);
            }else {
                bitmap = BitmapSampler.loadSampledBitmap(context, url, maxSize);
            }
            if (null != bitmap) {
                bitmapList.add(bitmap);
            }
        }

        return bitmapList;
    }
}

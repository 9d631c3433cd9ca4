/*
 * Crops a list of image files on a background thread and delivers the collected results through a
 * listener. The handler is bound to the looper of the thread that constructs the object. That
 * thread must have a looper, and the success callback is posted to it.
 */
package mobi.alriro.lib.bitmap.multi;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.utils.SampleBitmapCrop;

public class AsyncMultiBitmapsCropCollage  extends AsyncMultiBitmapsCrop{

    private final Handler handler = new Handler();
    private Context context;
    private List<String> path;
    private int maxSize;
    private String type;
    private OnMultiBitmapCropListener listener;

    /**
     * Stores the arguments again in this class's own fields, which execute reads.
     */
    public AsyncMultiBitmapsCropCollage(Context context, List<String> path, int maxSize, String type) {
        super(context,path,maxSize,type);
        this.context =context;
        this.path =path;
        this.maxSize =maxSize;
        this.type =type;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    @Override
    public void setOnMultiBitmapCropListener(OnMultiBitmapCropListener listener) {
        this.listener = listener;
    }

    /**
     * 执行获取返回Bitmap数组
     */
    @Override
    public void execute() {

        // The listener field is read while the thread runs, so it should be set before execute is
        // called. The start callback runs on the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onMultiBitmapCropStart();
                    }

                    final List result = new ArrayList<>();

                    // Adds one item per path, in path order. Any exception stops the loop and
                    // reports failure instead of delivering a partial list.
                    for (String s : path) {
                        //裁剪
                        result.add(SampleBitmapCrop.CropItemImageStr(context,s,maxSize));
                    }
                    //结束
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && result != null) {
                                listener.onMultiBitmapCropSuccess(result);
                            }
                        }
                    });

                } catch (Exception e) {
                    // The failure callback is invoked directly on the worker thread, not through
                    // the handler.
                    if (listener != null) {
                        listener.onMultiBitmapCropFail();
                    }
                }
            }
        }).start();

    }

}

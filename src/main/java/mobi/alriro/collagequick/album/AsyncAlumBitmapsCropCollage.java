/*
 * Decodes media paths into bitmaps on a static pool of four threads shared by all instances. It
 * keeps paths and bitmaps in parallel lists and reports each change to the listener through the
 * handler. Videos, detected by a non-positive image width, are decoded as thumbnails. clearBitmap
 * and destroy set isDestroyed, and onResume clears it; clearBitmap keeps the paths so that
 * addExecuteAllPath can decode them again.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import bitmap.BitmapSampler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.collagequick.utils.ImgUtils;

public class AsyncAlumBitmapsCropCollage{
  /**
   * Index-aligned with paths: addExecute appends both under a lock on this list, and delExecute
   * removes the same index from both.
   */
  private final List<Bitmap> bitmapList;
  /**
   * Created once when the class loads.
   */
  public static ExecutorService executorService;

  private OnBitmapCropListener listener;
  private boolean isDestroyed;
  private List<String> paths;
  private Context context;
  private final Handler handler = new Handler();
  private int maxSize;
  private static int CORE_POOL_SIZE = 4;
  static {
    executorService = Executors.newScheduledThreadPool(CORE_POOL_SIZE);
  }

  public AsyncAlumBitmapsCropCollage(Context context, List<String> list, int maxSize) {
    this.context = context;
    this.maxSize = maxSize;
    paths = new CopyOnWriteArrayList<>();
    bitmapList = new CopyOnWriteArrayList<>();
  }

  /**
   * Returns before decoding once isDestroyed is set. A path that yields a null bitmap is never
   * recorded.
   */
  public void addExecute(String path){
    executorService.execute(() -> {
      try {
        if (isDestroyed)
          return;
        Bitmap bitmap;
        if (!isDestroyed) {
          if(ImgUtils.getBitmapWidth(path) <= 0) {
            bitmap = VideoIconPool.getSingleton().getVideoThumbnail(path, 1);
          }else {
            bitmap = BitmapSampler.decodeSampledBitmap(context,path, maxSize);
          }
        }else return;
        if(!isDestroyed && bitmap != null){
          // Path and bitmap are appended as a pair, so delExecute, which holds the same lock,
          // always sees matching indexes.
          synchronized (bitmapList) {
            paths.add(path);
            bitmapList.add(bitmap);
          }
        }else{
          // A decode that ends after clearBitmap keeps its path, so addExecuteAllPath decodes it
          // again on resume.
          if (bitmap != null)
            paths.add(path);
          return;
        }
        if(!isDestroyed)
          Thread.sleep(50);
        else
          return;
        // isDestroyed is checked again after the 50 ms pause, before the listener is told.
        if(isDestroyed)
          return;
        handler.post(() -> {
          if(listener != null&&!isDestroyed){
            listener.onBitmapAdd(bitmap);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * Decodes every stored path again and appends the bitmaps only, relying on the paths already
   * being present. The newly decoded ones are delivered in one onMultiBitmapCropSuccess call. If
   * the task is destroyed mid-loop, no callback fires, but the bitmaps already appended stay.
   */
  public void addExecuteAllPath(){
    executorService.execute(() -> {
      try {
        Bitmap bitmap;
        List<Bitmap> bitmapList1 = new ArrayList<>();
        for (String path : paths){
          if (isDestroyed)return;
          if(ImgUtils.getBitmapWidth(path) <= 0) {
            bitmap = VideoIconPool.getSingleton().getVideoThumbnail(path, 1);
          }else {
            bitmap = BitmapSampler.decodeSampledBitmap(context,path, maxSize);
          }
          if (isDestroyed)return;
          if(bitmap != null){
            bitmapList.add(bitmap);
            bitmapList1.add(bitmap);
          }
        }
        if(!isDestroyed) {
          handler.post((() -> {
            if(listener != null&&!isDestroyed){
              listener.onMultiBitmapCropSuccess(bitmapList1);
            }
          }));
        }else{
          return;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  /**
   * The list is copied and emptied before recycling, so later readers see an empty list instead of
   * recycled bitmaps.
   */
  public void clearBitmap(){
    isDestroyed = true;
    List<Bitmap> tbitmapList = new ArrayList<>(bitmapList);
    bitmapList.clear();
    //释放用于模板处理的bitmaplist
    for (Bitmap bitmap : tbitmapList) {
      if(bitmap != null){
        if(!bitmap.isRecycled()){
          bitmap.recycle();
        }
      }
    }
  }

  /**
   * Removes the first matching path and the bitmap at the same index without recycling it. The
   * listener then receives the live list.
   */
  public void delExecute(String path){
    executorService.execute(() -> {
      try {
        synchronized (bitmapList) {
          for (int i = 0; i < paths.size(); i++) {
            if (isDestroyed)return;
            if(paths.get(i).equals(path)){
              paths.remove(i);
              bitmapList.remove(i);
              break;
            }
          }
        }
        if(!isDestroyed) {
          handler.post(() -> {
            if (listener != null&&!isDestroyed) {
              listener.onBitmapReduce(bitmapList);
            }
          });
        }else{
          return;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });

  }

  /**
   * Unlike clearBitmap, it also clears paths, leaving addExecuteAllPath nothing to decode.
   */
  public void destroy(){
    isDestroyed = true;
    paths.clear();
    List<Bitmap> tbitmapList = new ArrayList<>(bitmapList);
    bitmapList.clear();
    //释放用于模板处理的bitmaplist
    for (Bitmap bitmap : tbitmapList) {
      if(bitmap != null){
        if(!bitmap.isRecycled()){
          bitmap.recycle();
        }
      }
    }
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<Bitmap> getBitmapList() {
    return bitmapList;
  }


  /**
   * Only clears the flag; decoding resumes when addExecute or addExecuteAllPath is called.
   */
  public void onResume() {
    isDestroyed = false;
  }

  /**
   * Affects only decodes that start later.
   */
  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public void setOnBitmapCropListener(OnBitmapCropListener listener) {
    this.listener = listener;
  }

  /**
   * Every callback is posted through the handler created with this object.
   */
  public interface OnBitmapCropListener {
    void onBitmapAdd(Bitmap bitmap);
    void onMultiBitmapCropSuccess(List<Bitmap> bitmapList);//一个操作的多个bitmap裁剪完成
    void onBitmapReduce(List<Bitmap> bitmapList);
  }
}

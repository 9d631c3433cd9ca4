/*
 * Process-wide store of bitmaps keyed by path. bitmapList holds the bitmaps in insertion order,
 * and bitmapIndexList maps each path to its index there, so every removal has to shift the later
 * indexes down. Both collections are static, so every caller of the singleton shares them.
 * layoutCount is a separate counter that clearBitmapList resets.
 */
package mobi.alriro.collagequick.utils;

import android.graphics.Bitmap;

import common.SharedLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapPool {

    private static List<Bitmap> bitmapList = new ArrayList();
    private static HashMap<String,Integer> bitmapIndexList = new HashMap<>();
    private static volatile BitmapPool singleton;
    private int layoutCount = 0;

    private BitmapPool() {
    }

    public static BitmapPool getSingleton() {
        if (singleton == null) {
            // Creation is double-checked and locks on SharedLock's class object.
            synchronized (SharedLock.class) {
                if (singleton == null) {
                    singleton = new BitmapPool();
                }
            }
        }
        return singleton;
    }

    /**
     * Adding a path that is already present appends a second bitmap and points the path at it. The
     * earlier bitmap stays in the list with no key.
     */
    public void addBitmap(String path,Bitmap bitmap){
        bitmapList.add(bitmap);
        bitmapIndexList.put(path,bitmapList.size()-1);
    }

    /**
     * Recycles the old bitmap and puts newBitmap at the same index, so the path keeps its key. An
     * unknown path is ignored and newBitmap is not stored.
     */
    public void replaceBitmap(String oldPath,Bitmap newBitmap){
        if (bitmapIndexList.get(oldPath)!=null) {
            int index=bitmapIndexList.get(oldPath);
            bitmapList.get(index).recycle();
            bitmapList.set(index,newBitmap);
        }
    }

    public void delBitmap(String path){
        if (bitmapIndexList.get(path)!=null) {
            Integer index=bitmapIndexList.get(path);
            removeAt(path, index);
        }
    }
    /**
     * Behaves the same as delBitmap.
     */
    public void removeBitmap(String path){
        if (bitmapIndexList.get(path)!=null) {
            Integer index=bitmapIndexList.get(path);
            removeAt(path, index);
        }
    }

    /**
     * For example, with a→0, b→1 and c→2, removing b leaves a→0 and c→1. The removed bitmap is not
     * recycled.
     */
    private void removeAt(String path, int index) {
        bitmapList.remove(index);
        bitmapIndexList.remove(path);
        for (Map.Entry<String,Integer> entry : bitmapIndexList.entrySet()) {
            if (entry.getValue() > index) {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    /**
     * Returns the live list, so changes made through it bypass the index map.
     */
    public List<Bitmap> getBitmapList(){
        return bitmapList;
    }

    public Bitmap getBitmap(String path){
        if(bitmapIndexList.get(path)!=null){
            int index=bitmapIndexList.get(path);
            if(index>=bitmapList.size()) {
                return null;
            }
            return bitmapList.get(index);
        }else{
            return null;
        }
    }

    /**
     * Recycles each non-null bitmap that is not yet recycled, then empties both collections and
     * resets layoutCount.
     */
    public void clearBitmapList() {
        if(!(bitmapList==null)&&bitmapList.size()>0){
            for (Bitmap bitmap:bitmapList){
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
        }
        bitmapList.clear();
        bitmapIndexList.clear();
        layoutCount =0;
    }

    public int getLayoutCount() {
        return layoutCount;
    }

    public void setLayoutCount(int layoutCount) {
        this.layoutCount = layoutCount;
    }

}

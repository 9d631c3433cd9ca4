/*
 * Keeps the stickers saved as files on device storage and serves them by name or index through the
 * WBManager interface. initListFromNative scans the giphy folder, orders its files with
 * sortRawFiles and turns each non-empty file into a GIF or WebP sticker through initResItem. The
 * GIPHY-type constructor calls it, and callers of the shared instance can call it as well. addRes
 * puts a sticker from GifSwap at the front of the list. The removeRes methods delete sticker
 * files, ask the media scanner to rescan them and drop them from the list.
 */
package com.fentalix.giphy.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.fentalix.giphy.mementos.GiphyType;
import com.fentalix.giphy.utils.GifSwap;

import util.DensityUtils;
import util.UnlockChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class GiphyAssetsManager implements WBManager {
    private static GiphyAssetsManager instance = null;
    /**
     *上下文
     */
    private Context mContext;
    /**
     *GIF素材管理集合
     */
    private List<VideoStickerRes> resList = new ArrayList<>();

    private GiphyAssetsManager(Context context) {
        this.mContext = (Context)new WeakReference(context).get();
    }

    /**
     * Only the first call creates the instance, so later calls get it with the first context and
     * their own argument is ignored.
     */
    public static synchronized GiphyAssetsManager getInstance(Context context) {
        if (instance == null) {
            instance = new GiphyAssetsManager(context);
        }
        return instance;
    }


    /**
     * 给定资源名字，判断资源是否存在
     *
     * @param resName 资源名字
     * @return 总是返回false
     */
    @Override
    public boolean isRes(String resName) {
        return false;
    }

    /**
     * 根据名字获取素材资源
     * 传递名字一般为图片的文件名，
     *
     * @param resName 要返回资源的名字
     * @return 指定名字的WBRes资源，找不到返回null
     */
    @Override
    public WBRes getRes(String resName) {
        for (int i = 0; i < resList.size(); ++i) {
            WBRes res = this.resList.get(i);
            if (res.getName().compareTo(resName) == 0) {
                return res;
            }
        }
        return null;
    }

    /**
     * 根据传入的索引，返回素材
     *
     * @param index 索引
     * @return 返回对应索引的素材，当索引越界时，返回第一个素材
     */
    @Override
    public WBRes getRes(int index) {
        // Only the upper bound is checked: an index at or past the end gives the first entry, an
        // empty list makes get(0) throw IndexOutOfBoundsException, and a negative index throws
        // from get.
        if (index < resList.size()) {
            return resList.get(index);
        }
        return resList.get(0);
    }

    /**
     * 获取当前管理中创建的素材的数量
     *
     * @return 返回当前管理中创建的素材的数量
     */
    @Override
    public int getCount() {
        return this.resList.size();
    }

    /**
     * Orders stickers by addTime, descending, so the most recently added comes first; equal times
     * compare as 0.
     */
    private class SortComparator implements Comparator<ImgStickerRes> {

        @Override
        public int compare(ImgStickerRes arg0, ImgStickerRes arg1) {
            long time0 = arg0.getAddTime();
            long time1 = arg1.getAddTime();
            if (time0 > time1) {
                return -1;
            } else if (time0 < time1) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Produces the display order of the folder's files: newest modification time first, then the
     * names from the stored sort string are pulled to the front.
     */
    private File[] sortRawFiles(File[] dirs) {
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long lastModifiedTime =
                        lhs.lastModified() - rhs.lastModified();
                if (lastModifiedTime > 0) {
                    return 1;
                } else if (lastModifiedTime == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            public boolean equals(Object object) {
                return true;
            }
        });
        // Arrays.asList is a view backed by dirs, so reversing it reverses dirs itself and turns
        // the ascending sort into newest first; copyList below is built from this reversed array.
        List<File> list = Arrays.asList(dirs);
        Collections.reverse(list);
        list.toArray();


        String sortStr=UnlockChecker.read(mContext,"Tag",SORT_STR);
        Log.e("tag"," sortStr="+sortStr);
        List<String> sortStr2List = new ArrayList<String>();
        if (!TextUtils.isEmpty(sortStr)) {
            String[] strName = sortStr.split("&&!!&&");
            if (null!=strName&&strName.length>0)
                sortStr2List.addAll(Arrays.asList(strName));
        }


        List<File> copyList = new ArrayList<File>();
        copyList.addAll(Arrays.asList(dirs));

        // Each named file that is found is moved to index 0, so the last stored name ends up
        // first. With stored names a, b and files c, a, b, the list is a, c, b after a, then b, a,
        // c after b. Names with no matching file are skipped.
        for (int i = 0; i < sortStr2List.size(); i++) {
            for (int j = 0; j < copyList.size(); j++) {
                File file = copyList.get(j);
                String path = file.getAbsolutePath();
                String fileName = path.substring(path
                        .lastIndexOf("/") + 1, path.length());
                if (TextUtils.equals(sortStr2List.get(i), fileName)) {
                    copyList.remove(file);
                    copyList.add(0, file);

                    Log.e("tag"," namename="+fileName);
                    break;
                }
            }
        }

        File[] result = new File[copyList.size()];
        for (int i = 0; i < copyList.size(); i++)
            result[i] = copyList.get(i);
        return result;
    }

    public static final String SORT_STR = "sort_str";

    /**
     * 从文件夹获取资源
     */
    public void initListFromNative() {
        if (this.resList.size() > 0) {
            this.resList.clear();
        }
        String path = "";
        String appname = AppContext.folderName;
        // From Android 11 (R) on, the folder is giphy inside AppContext.folderName under the
        // public Downloads directory; before that it is the hidden .giphy folder inside
        // AppContext.folderName at the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + appname + "/giphy";
        } else {
            String imgDirPath = Environment.getExternalStorageDirectory().getPath();
            path = imgDirPath + "/" + appname + "/.giphy";
        }
        File savedDir = new File(path);
        if (savedDir.isDirectory()) {
            File[] files = savedDir.listFiles();
            if (files != null) {
                files = sortRawFiles(files);

                //设置宽度
                int width = Math.round(DensityUtils.getWidth(mContext) / 6f);

                for (int i = 0; i <files.length; i++) {
                    File file=files[i];
                    // Files with content become entries named by the text after the last slash,
                    // with the full path used for image, icon and animation; zero-length files are
                    // deleted from disk.
                    if (file != null && file.length() != 0) {
                        String fileName=file.getAbsolutePath();
                        String name=fileName.substring(fileName.lastIndexOf("/") + 1);
                        resList.add(initResItem(mContext,"giphy",name,fileName,fileName,width));
                    } else {
                        file.delete();
                    }
                }
                Log.i("getCount: ",resList.size()+"aa");
            }
        }
    }

    /**
     * 删除res
     *
     * @param res 被删除的res
     */
    public void removeRes(int res) {
        // Indexes at or past the end are ignored. The scan broadcast for the deleted path lets the
        // media scanner notice that the file is gone.
        if (res < resList.size()) {
            VideoStickerRes sticker = resList.get(res);
            File f = new File(sticker.getImageFileName());
            if (f.exists()) {
                f.delete();
            }
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            mContext.sendBroadcast(intent);
            resList.remove(res);
        }
    }

    /**
     * 删除一组res
     *
     * @param res 被删除的res
     */
    public void removeRes(List<GifStickerRes> res) {
        for (int i = 0; i < res.size(); i++) {
            GifStickerRes sticker = res.get(i);
            File f = new File(sticker.getImageFileName());
            if (f.exists()) {
                f.delete();
            }
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            mContext.sendBroadcast(intent);
            // List.remove(Object) matches by equals, so a sticker missing from the list only has
            // its file deleted and the broadcast sent.
            resList.remove(sticker);
        }
    }

    public void addRes(){
        // Takes the first element of the shared GifSwap.resList and inserts it at index 0,
        // matching the newest-first order of the loaded list; a null element adds nothing.
        if (GifSwap.resList!=null && GifSwap.resList.size()>0) {

            VideoStickerRes data = (VideoStickerRes) GifSwap.resList.get(0);

            if (null!=data) {
                resList.add(0, data);
            }
        }
    }

    private VideoStickerRes initResItem(Context context,String groupName, String name, String thumbName,String extName,int width){
        // The type depends on the text webp appearing anywhere in the path, directory names
        // included; any other path becomes a GIF sticker. Both kinds use the same path for image
        // and icon and mark both as cache location.
        if (extName.contains("webp")){
            WebpStickerRes res = new WebpStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            res.setWebpPath(extName);
            res.setIconType(WBRes.LocationType.CACHE);
            res.setImageType(WBRes.LocationType.CACHE);
            res.setImageFileName(thumbName);
            res.setIconFileName(thumbName);
            res.setShowWidth(width);
            return res;
        }else{
            GifStickerRes res = new GifStickerRes();
            res.setContext(context);
            res.setName(name);
            res.setGroupName(groupName);
            res.setGifPath(extName);
            res.setIconType(WBRes.LocationType.CACHE);
            res.setImageType(WBRes.LocationType.CACHE);
            res.setImageFileName(thumbName);
            res.setIconFileName(thumbName);
            res.setShowWidth(width);
            return res;
        }
    }

    /**
     * Unlike getInstance, this builds a separate manager with a fresh list; only the GIPHY type
     * loads files from storage, and a null type leaves the list empty.
     */
    public GiphyAssetsManager(Context context, GiphyType type) {
        this.mContext = context;
        if (type != null) {
            resList = new ArrayList<VideoStickerRes>();
            switch (type){
                case GIPHY:
                    initListFromNative();
                    break;
            }
        }
    }
}

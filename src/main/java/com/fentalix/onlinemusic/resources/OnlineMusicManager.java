/*
 * Keeps the list of music files already saved in the app's onlineMusic folder, and is created on
 * the first getInstance call. The constructor scans that folder and deletes empty files. It reads
 * each remaining file's duration and artist with MediaMetadataRetriever to build MusicRes entries.
 * The folder is not scanned again afterwards: addListdata appends later downloads from
 * OnlineMusicSwap.resList, and deletListdata removes entries by position.
 */
package com.fentalix.onlinemusic.resources;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.fentalix.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class OnlineMusicManager implements WBManager{
    private List<MusicRes> resList;
    private static OnlineMusicManager manager;

    public static OnlineMusicManager getInstance() {
        if(manager == null){
            manager = new OnlineMusicManager();
        }
        return manager;
    }

    private OnlineMusicManager() {
        resList = new ArrayList<>();
        //初始化音乐
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String dirPath = "";
        String packName = AppContext.folderName;
        // Android 11 及以上使用公共下载目录
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/"+packName+"/"+"onlineMusic";
        }else {
            dirPath = Environment.getExternalStorageDirectory().getPath()+"/"+packName+"/"+"onlineMusic";
        }
        // listFiles returns entries in no guaranteed order, and returns null on an I/O error,
        // which the null check covers.
        File dirFile = new File(dirPath);
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();//得到文件夹中的全部内容
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File item = files[i];
                    if( item.length() == 0){
                        item.delete();
                        continue;
                    }
                    if (item.exists()) {
                        String path = item.getAbsolutePath();
                        // The display name is the file name including its extension, for example
                        // "song.mp3".
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        // A file that cannot be opened or read throws into the catch below, which
                        // skips only that file. A file without duration metadata is skipped too,
                        // while a missing artist becomes "unknown".
                        try (FileInputStream inputStream = new FileInputStream(item.getAbsolutePath())) {
                            retriever.setDataSource(inputStream.getFD());
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            if (time != null) {
                                if (artist != null) {
                                    // The duration metadata is a millisecond count, so "205000"
                                    // gives a total time of 205000.
                                    resList.add(initItem(name, artist, path, Long.parseLong(time)));
                                }else {
                                    resList.add(initItem(name,"unknown",path,Long.parseLong(time)));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // One retriever serves every file and is released once after the loop.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MusicRes initItem(String name,String jiShou,String path,long totalTime) {
        MusicRes res = new MusicRes();
        res.setMusicName(name);
        res.setMusicAuthor(jiShou);
        res.setMusicNativePath(path);
        res.setMusicTotalTime(totalTime);
        return res;
    }

    /**
     * Only the first element of OnlineMusicSwap.resList is taken. It is appended even if the same
     * track is already in resList.
     */
    public void addListdata(){
        if (OnlineMusicSwap.resList != null) {
            if (OnlineMusicSwap.resList.size() > 0) {
                MusicRes res = null;
                res = OnlineMusicSwap.resList.get(0);
                if (res != null) {
                    resList.add(res);
                }
            }
        }
    }
    /**
     * Positions at or beyond the size are ignored, while a negative position makes List.remove
     * throw.
     */
    public void deletListdata(int pos){
        if (pos < resList.size()) {
            resList.remove(pos);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public boolean isRes(String id) {
        return false;
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String id) {
        return null;
    }

    /**
     * Returns the live list, so changes made through it show in getCount and getRes.
     */
    public List<MusicRes> getResList(){
        return resList;
    }

}

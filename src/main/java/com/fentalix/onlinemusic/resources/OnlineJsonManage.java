/*
 * Turns a downloaded list of online tracks of one category into MusicRes entries that the player
 * library reads through the WBManager index methods. For each entry the constructor builds a
 * download url, a cover url and a duration. It also links the entry to a local file when a
 * matching mp3 already sits in the app's onlineMusic folder. Entries keep the order of the input
 * list. getCount and getRes(int) read from list, which the constructor fills with the same objects
 * as resList.
 */
package com.fentalix.onlinemusic.resources;

import android.os.Build;
import android.os.Environment;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.service.UrlService;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

//JSON管理类
public class OnlineJsonManage implements WBManager, Serializable{

    /**
     * resList holds the entries as built, and list is what the index accessors serve.
     */
    private List<MusicRes> resList;
    private List<MusicRes> list;
    private List<String> RuleList;
    private String type;



    public OnlineJsonManage(List<OnlineMusicData.DataBean> ls,String type) {

        this.type = type;
        resList = new ArrayList<>();
        list = new ArrayList<>();

        MusicRes res = null;
        int size  = ls.size();

        for (int i = 0; i < size; i++) {

            OnlineMusicData.DataBean dataBean = ls.get(i);
            res = new MusicRes();
            res.setMusicName(ls.get(i).getName());
            res.setMusicAuthor("unknown");

            // On Android 11 (API R) and later the folder lives under the public Downloads
            // directory, and before that under the external storage root. Both end in
            // <folderName>/onlineMusic, the same folder OnlineMusicManager scans.
            String dirPath = "";
            String packName = AppContext.folderName;
            // Android 11 及以上使用公共下载目录
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/"+packName+"/"+"onlineMusic";
            }else {
                dirPath = Environment.getExternalStorageDirectory().getPath()+"/"+packName+"/"+"onlineMusic";
            }
            String absolutePath = dirPath + "/" + ls.get(i).getName() + ".mp3";
            File audioFile = new File(absolutePath);
            // Only an existing <name>.mp3 gives a local path, so a track saved earlier can play
            // from disk; otherwise the native path is left unset.
            if (audioFile.exists()) res.setMusicNativePath(absolutePath);

            // The category "recom" uses its own base url without a type segment, while every other
            // type is put into the path as a folder.
            if ("recom".equals(type)) {
                res.setUrLPath(UrlService.musicRecommendPathUrl + dataBean.getName());
            }else {
                res.setUrLPath(UrlService.musicPathUrl+type+"/"+dataBean.getName());
            }
            res.setImgURL(UrlService.musicHomeUrl + type +"/"+dataBean.getName() );

            String duration = dataBean.getDuration();
            // A non-null duration must contain a colon, and the seconds must start at index 3, as
            // in "03:25". Otherwise these parse calls throw and the constructor fails.
            if (duration != null) {
                res.setMusicTotalTimeMMSS(duration);
                int minute = Integer.parseInt(duration.substring(0, (duration.indexOf(":"))));
                int second = Integer.parseInt(duration.substring(3));
            }
            // A null duration gives a total time of 0. "03:25" is parsed as 00:03:25 UTC on the
            // epoch day, giving 205000 ms.
            res.setMusicTotalTime(duration == null ? 0 : stringToLong(duration + " +0000","mm:ss Z"));
            res.setDownloadIng(false);
            res.setMusicId(dataBean.getId()+"");
            resList.add(res);
        }
        list.addAll(resList);
    }

    public OnlineJsonManage() {
    }

    /*时间*/
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    /**
     * SimpleDateFormat uses the default locale here. A parse failure prints the stack trace and
     * returns null.
     */
    public Date stringToDate(String strTime, String formatType) {
        DateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(strTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns milliseconds since the epoch, or 0 when parsing fails. A caller that passes an
     * explicit zone, as the constructor does with " +0000" and pattern Z, gets a value that does
     * not depend on the device time zone.
     */
    public long stringToLong(String strTime, String formatType) {
        Date date = stringToDate(strTime, formatType);
        if (date == null) {
            return 0;
        } else {
            return dateToLong(date);
        }
    }

    /*排序*/
    private void sort(List<MusicRes> resList, List<String> RecomRule) {
        int size = RecomRule.size();//音乐id个数
        int length = resList.size();//音乐个数
        list.clear();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < length; j++) {
                if (RecomRule.get(i).indexOf(resList.get(j).getMusicId())!=-1) {
                    list.add(resList.get(j));
                }
            }
        }
    }

    private String convertKitkatUrl(String s) {
        return s;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isRes(String id) {
        return false;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
     */
    @Override
    public WBRes getRes(int index) {
        return list.get(index);
    }

    @Override
    public WBRes getRes(String id) {
        return null;
    }

    public String getType() {
        return type;
    }
}

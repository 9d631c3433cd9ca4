/*
 * Holds the grouped icon banners for the online music category screen in one eagerly created
 * instance. setData takes the first 24 entries of an OnlineMusicGroupData response and turns each
 * into a MusicBanner with a full icon url, its name and its id. It splits them in order into four
 * lists of six and appends those lists to one group list. getList hands that group list out
 * directly, so callers see later changes. listClear must run before each new setData, since
 * setData only appends.
 */
package com.fentalix.onlinemusic.resources;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.bean.OnlineMusicGroupData;
import com.fentalix.onlinemusic.service.UrlService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MusicIconManager {

    /**
     * Created when the class loads, so every getMusicIconManagerInstance call returns the same
     * object and the lists below persist across screens.
     */
    private static MusicIconManager musicIconManager = new MusicIconManager();
    private String TAG = "MusicIconManager";

    /**
     * The four lists hold entries 0-5, 6-11, 12-17 and 18-23 of the response respectively.
     */
    private List<MusicBanner> musicIconList1 = new ArrayList<>();
    private List<MusicBanner> musicIconList2 = new ArrayList<>();
    private List<MusicBanner> musicIconList3 = new ArrayList<>();
    private List<MusicBanner> musicIconList4 = new ArrayList<>();

    private List<List<MusicBanner>> musicIconGroupList = new ArrayList<>();


    //从assets文件获得图片
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = FindOnlineMusicActivity.context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    private MusicIconManager() {
    }

    public static MusicIconManager getMusicIconManagerInstance() {
        return musicIconManager;
    }

    /**
     * The bitmap stays null here and is filled only by a later setBitmap call.
     */
    private MusicBanner initItem(String imgUrl, String name, int id) {
        MusicBanner musicBanner = new MusicBanner();
        musicBanner.setId(id);
        musicBanner.setImgUrl(imgUrl);
        musicBanner.setName(name);
        return musicBanner;
    }

    public List<List<MusicBanner>> getList() {
        return this.musicIconGroupList;
    }

    public void listClear() {
        musicIconList1.clear();
        musicIconList2.clear();
        musicIconList3.clear();
        musicIconList4.clear();
        musicIconGroupList.clear();
    }

    /**
     * The response must have at least 24 entries or list.get throws IndexOutOfBoundsException, and
     * entries past index 23 are ignored. Calling it twice without listClear gives each inner list
     * 12 banners and adds the same four lists again, so getList returns 8 groups.
     */
    public void setData(OnlineMusicGroupData onlineMusicGroupData) {

        List<OnlineMusicGroupData.DataBean> list = onlineMusicGroupData.getData();

        for (int i = 0; i < 6; i++) {
            OnlineMusicGroupData.DataBean dataBean = list.get(i);
            // The full icon url is a plain concatenation of the base url and the icon field, with
            // no separator added.
            String icon = UrlService.musicIconUrl + dataBean.getIcon();
            musicIconList1.add(initItem(icon, dataBean.getName(), dataBean.getId()));
        }
        for (int i = 6; i < 12; i++) {
            OnlineMusicGroupData.DataBean dataBean = list.get(i);
            String icon = UrlService.musicIconUrl + dataBean.getIcon();
            musicIconList2.add(initItem(icon, dataBean.getName(), dataBean.getId()));
        }
        for (int i = 12; i < 18; i++) {
            OnlineMusicGroupData.DataBean dataBean = list.get(i);
            String icon = UrlService.musicIconUrl + dataBean.getIcon();
            musicIconList3.add(initItem(icon, dataBean.getName(), dataBean.getId()));
        }
        for (int i = 18; i < 24; i++) {
            OnlineMusicGroupData.DataBean dataBean = list.get(i);
            String icon = UrlService.musicIconUrl + dataBean.getIcon();
            musicIconList4.add(initItem(icon, dataBean.getName(), dataBean.getId()));
        }

        musicIconGroupList.add(musicIconList1);
        musicIconGroupList.add(musicIconList2);
        musicIconGroupList.add(musicIconList3);
        musicIconGroupList.add(musicIconList4);

    }

    public static class MusicBanner {
        private String name;
        private String imgUrl;
        private Bitmap bitmap;
        private int id;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getName() {
            return name;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setName(String name) {
            this.name = name;
        }


    }
}

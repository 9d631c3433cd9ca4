/*
 * Holds a dated group of collage items, with a day number, a title state and the list of items
 * added to it.
 */
package mobi.alriro.collagequick.album;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaBean
 */

public class MediaBean {
    private String date;
    private int titleState = 0;
    /**
     * -1 means no day has been set.
     */
    private int day = -1;
    private List<CollageItemInfo> infoList;

    public MediaBean() {
        infoList = new ArrayList<>();
    }

    public void addMediaItemInfo(CollageItemInfo info) {
        // The list is created again if setInfoList was given null.
        if (infoList == null) {
            infoList = new ArrayList<>();
        }
        infoList.add(info);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<CollageItemInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<CollageItemInfo> infoList) {
        this.infoList = infoList;
    }

    public int getTitleState() {
        return titleState;
    }

    public void setTitleState(int titleState) {
        this.titleState = titleState;
    }
}

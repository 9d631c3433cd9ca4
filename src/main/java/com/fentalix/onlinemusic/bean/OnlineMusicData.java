package com.fentalix.onlinemusic.bean;

import java.util.List;

/**
 * One page of the catalogue's tracks as Gson reads it: file name and duration ("mm:ss") of each.
 */
public class OnlineMusicData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** One track. */
    public static class DataBean {

        private int id;
        private String name;
        private String duration;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDuration() {
            return duration;
        }
    }
}

package com.fentalix.onlinemusic.bean;

import java.util.List;

/**
 * The catalogue's group list as Gson reads it: a checksum and the groups with name and icon.
 */
public class OnlineMusicGroupData {

    private String md5;
    private List<DataBean> data;

    public String getMd5() {
        return md5;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** One music group. */
    public static class DataBean {

        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}

package com.fentalix.giphy.bean;

import java.util.List;

/**
 * A GIPHY search answer as Gson reads it: the found GIFs/stickers with their image renditions.
 */
public class JsonData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** One found GIF or sticker. */
    public static class DataBean {

        private String id;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        public ImagesBean getImages() {
            return images;
        }
    }

    /** The renditions used: a small still for the grid, a medium one to download. */
    public static class ImagesBean {

        private ImageBean fixed_width_small_still;
        private ImageBean downsized_medium;

        public ImageBean getFixed_width_small_still() {
            return fixed_width_small_still;
        }

        public ImageBean getDownsized_medium() {
            return downsized_medium;
        }
    }

    /** One rendition's address. */
    public static class ImageBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}

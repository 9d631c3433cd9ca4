/*
 * Stand-in for the GIPHY SDK's Media model (com.giphy.sdk:core is not served here): one GIF or
 * clip with its renditions, as the GIPHY API's JSON gives it (Gson fills the fields).
 */
package com.giphy.sdk.core.models;

import com.google.gson.annotations.SerializedName;

public class Media {
    @SerializedName("id")
    private String id;
    @SerializedName("images")
    private Images images;

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }

    // The renditions of one media.
    public static class Images {
        @SerializedName("downsized")
        private Image downsized;
        @SerializedName("original")
        private Image original;

        public Image getDownsized() {
            return downsized;
        }

        public Image getOriginal() {
            return original;
        }
    }

    // One rendition: its width and its GIF and MP4 urls.
    public static class Image {
        @SerializedName("width")
        private String width;
        @SerializedName("url")
        private String gifUrl;
        @SerializedName("mp4")
        private String mp4Url;

        public int getWidth() {
            try {
                return width == null ? 0 : Integer.parseInt(width);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getGifUrl() {
            return gifUrl;
        }

        public String getMp4Url() {
            return mp4Url;
        }
    }
}

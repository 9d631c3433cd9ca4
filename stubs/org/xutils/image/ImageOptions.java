/*
 * Stand-in for xUtils3's ImageOptions (org.xutils:xutils is not served here): how x.image() shows
 * a picture; here only the corner radius.
 */
package org.xutils.image;

public class ImageOptions {
    private final int radius;

    private ImageOptions(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public static class Builder {
        private int radius;

        // Corner radius in px.
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(radius);
        }
    }
}

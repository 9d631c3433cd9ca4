/*
 * Stand-in for the tungdx media picker's MediaOptions (a library module no registry serves): what
 * a picker page may pick (photos, videos, one or many) and what is already picked.
 */
package vn.tungdx.mediapicker;

import java.util.ArrayList;
import java.util.List;

public class MediaOptions {
    private final boolean canSelectMultiPhoto;
    private final boolean canSelectMultiVideo;
    private final boolean selectPhoto;
    private final List<MediaItem> mediaListSelected;

    private MediaOptions(Builder builder) {
        this.canSelectMultiPhoto = builder.canSelectMultiPhoto;
        this.canSelectMultiVideo = builder.canSelectMultiVideo;
        this.selectPhoto = builder.selectPhoto;
        this.mediaListSelected = builder.mediaListSelected;
    }

    public boolean canSelectMultiPhoto() {
        return canSelectMultiPhoto;
    }

    public boolean canSelectMultiVideo() {
        return canSelectMultiVideo;
    }

    // Whether the page shows photos (else videos).
    public boolean canSelectPhoto() {
        return selectPhoto;
    }

    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    public static class Builder {
        private boolean canSelectMultiPhoto;
        private boolean canSelectMultiVideo;
        private boolean selectPhoto;
        private List<MediaItem> mediaListSelected = new ArrayList<>();

        public Builder canSelectMultiPhoto(boolean multi) {
            this.canSelectMultiPhoto = multi;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multi) {
            this.canSelectMultiVideo = multi;
            return this;
        }

        public Builder selectPhoto() {
            this.selectPhoto = true;
            return this;
        }

        public Builder setMediaListSelected(List<MediaItem> selected) {
            this.mediaListSelected = selected;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(this);
        }
    }
}

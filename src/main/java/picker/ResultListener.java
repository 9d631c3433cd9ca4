package picker;

import vn.tungdx.mediapicker.MediaItem;

/**
 * Receives the media item the media picker returns to the screen that opened it.
 */
public interface ResultListener {

    void onSuccess(MediaItem mediaItem);
}

package picker;

import java.util.List;

import vn.tungdx.mediapicker.MediaItem;

/**
 * The host of a picker page hears from it here: photos were picked (the batch just picked), or
 * the page has nothing picked.
 */
public interface SelectionListener {

    void onHasSelected(List<MediaItem> mediaItemList);

    void onHasNoSelected();
}

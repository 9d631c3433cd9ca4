package com.fentalix.giphy;

/**
 * Called when the GIPHY picker has put the picked GIF in GifSwap.
 */
public interface DialogCallback {

    void onItemSelected();
}

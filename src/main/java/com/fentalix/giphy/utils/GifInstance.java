package com.fentalix.giphy.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.fentalix.giphy.DialogCallback;
import com.giphy.sdk.ui.views.GiphyDialogFragment;

/**
 * The editors' entry to GIPHY: init(activity) when the editor opens, show(...) opens the GIPHY
 * picker; the picked GIF is downloaded by GifManager, which puts it in GifSwap, raises
 * WhetherShowGif and then calls the given callback.
 */
public class GifInstance {

    private static GifInstance instance;
    private Context context;

    public static synchronized GifInstance getInstance() {
        if (instance == null) {
            instance = new GifInstance();
        }
        return instance;
    }

    /** Remembers the editor activity; GifManager needs an activity. */
    public void init(Context context) {
        this.context = context;
    }

    public void show(FragmentManager fragmentManager, DialogCallback callback) {
        GiphyDialogFragment dialog = GiphyDialogFragment.newInstance();
        dialog.setGifSelectionListener(media -> {
            GifManager gifManager = new GifManager(context);
            gifManager.setDialogCallback(callback);
            gifManager.handleMedia(media);
        });
        dialog.show(fragmentManager, "giphy_dialog");
    }
}

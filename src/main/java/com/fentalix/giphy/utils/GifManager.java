/*
 * Downloads a chosen GIPHY item to local storage and hands it to the sticker system. `handleMedia`
 * and `downloadClip` build the target folder and file name from the media, remember the path, and
 * pass control to `download`. `download` shows a `DownloadDialog`, then either reuses a non-empty
 * file already on disk or fetches the URL through `Okhttphelper`. Every result is handled on the
 * UI thread through the Activity. For GIFs, the result becomes a single `GifStickerRes` published
 * in `GifSwap.resList`, with `WhetherShowGif.ShowGif` raised and `GiphyAssetsManager` notified.
 * Both GIFs and clips then fire `dialogCallback`.
 */
package com.fentalix.giphy.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.giphy.sdk.core.models.Media;
import com.fentalix.giphy.DialogCallback;
import com.fentalix.giphy.R;
import com.fentalix.giphy.http.DownloadListener;
import com.fentalix.giphy.http.Okhttphelper;
import com.fentalix.giphy.resources.GiphyAssetsManager;
import com.fentalix.giphy.widgets.DownloadDialog;
import com.fentalix.giphy.widgets.LinkDialog;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.WBRes;

public class GifManager {

    /**
     * Scratch list that only ever holds the one resource just built; it is copied into
     * GifSwap.resList, so later clears here do not touch the published list.
     */
    private List<GifStickerRes> list = new ArrayList<>();
    private Context context;
    /**
     * Set synchronously before any download starts, so getFilePath returns the intended path even
     * while the file is still arriving; the completion runnables read this field, not a captured
     * value.
     */
    private String filePath;
    private Activity activity;
    private DownloadDialog downloadDialog;
    private String fileName;
    /**
     * Display width of the downsized GIF rendition; only handleMedia sets it, and it is copied
     * onto the sticker resource.
     */
    private int showWidth;
    private DialogCallback dialogCallback;

    public GifManager(Context context) {
        // The context must be an Activity, otherwise this cast throws; the Activity is needed for
        // runOnUiThread in download.
        this.activity = (Activity) context;
        this.context = context;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public void handleMedia(Media media) {
        // Drops the previous GIF selection before a new one is fetched, so a failed download
        // leaves no stale sticker in GifSwap.resList.
        if(GifSwap.resList != null && GifSwap.resList.size()>0){
            GifSwap.resList.clear();
        }
        String path;
        String mFolderName = AppContext.folderName;
        // On API 30 and above the files go under the public Downloads folder; older versions use a
        // dot-prefixed folder in the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mFolderName + "/giphy";
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/" + mFolderName + "/.giphy";
        }
        // For a media id "abc" on API 30+, this gives filePath
        // ".../Download/<folderName>/giphy/abc.gif"; the id alone decides the name, so the same
        // media maps to the same cached file.
        fileName = media.getId() + ".gif";
        filePath = path + "/" + fileName;
        showWidth = media.getImages().getDownsized().getWidth();

        // With no downsized GIF URL nothing is downloaded and LinkDialog is shown instead.
        if (media.getImages().getDownsized().getGifUrl() != null) {
            // Download Gif
            String url = media.getImages().getDownsized().getGifUrl();
            download(url, path, fileName);
        } else {
            new LinkDialog(context).show();
        }
    }

    /**
     * Same flow as handleMedia, but for the original rendition's MP4 in a clips folder; it leaves
     * GifSwap.resList and showWidth untouched, and the ".mp4" name keeps download from building a
     * sticker.
     */
    public void downloadClip(Media media) {
        String path;
        String mFolderName = AppContext.folderName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mFolderName + "/clips";
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/" + mFolderName + "/.clips";
        }
        fileName = media.getId() + ".mp4";
        filePath = path + "/" + fileName;

        if (media.getImages().getOriginal().getMp4Url() != null) {
            // Download mp4 clip
            String url = media.getImages().getOriginal().getMp4Url();
            download(url, path, fileName);
        } else {
            new LinkDialog(context).show();
        }
    }

    /**
     * Returns the path of the most recent request, or null before any; it may point to a file that
     * has not finished downloading.
     */
    public String getFilePath() {
        return filePath;
    }

    private void download(String url, String path, String filename) {
        // A new non-cancelable dialog is made for every request and cleared to null once the
        // request ends.
        downloadDialog = new DownloadDialog(context, R.style.CustomDialogStyle);
        downloadDialog.show();

        File file = new File(path, filename);
        // A zero-length file counts as not downloaded and is fetched again; any non-empty file is
        // reused without checking it.
        if (file.isFile() && file.length() > 0) {
            // Already downloaded: use the cached file
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadDialog.dismiss();
                    downloadDialog = null;

                    // The ".mp4" test separates clips from GIFs; a name like "abc.mp4" skips
                    // sticker registration but still fires the callback.
                    if (!filename.contains(".mp4")) {
                        GifStickerRes gifStickerRes = new GifStickerRes();
                        gifStickerRes.setContext(context);
                        gifStickerRes.setName(filename);
                        gifStickerRes.setGroupName("giphy");
                        gifStickerRes.setGifPath(filePath);
                        gifStickerRes.setImageType(WBRes.LocationType.CACHE);
                        gifStickerRes.setImageFileName(filePath);
                        gifStickerRes.setShowWidth(showWidth);
                        list.clear();
                        list.add(gifStickerRes);
                        GifSwap.resList = new ArrayList<>(list);
                        WhetherShowGif.ShowGif = true;
                        GiphyAssetsManager.getInstance(context).addRes();
                    }
                    if (dialogCallback != null) dialogCallback.onItemSelected();
                }
            });
            return;
        }

        Okhttphelper.getInstance().download(url, path, filename, new DownloadListener() {
            @Override
            public void onDownloading(int progress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress callbacks can arrive after the dialog has been dismissed and
                        // nulled, so both checks guard setProgress.
                        if (downloadDialog != null) {
                            if (downloadDialog.isShowing()) {
                                downloadDialog.setProgress(progress);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errorMsg) {
                // On failure, no sticker is published and dialogCallback is not called; the user
                // only sees the error text in a toast.
                Log.e("GifManager", "Cannot download GIPHY resource: "+errorMsg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                        downloadDialog = null;

                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadDialog.dismiss();
                        downloadDialog = null;

                        // Identical to the cached-file branch: build one GIF sticker, publish it,
                        // mark it to show, then notify the callback.
                        if (!filename.contains(".mp4")) {
                            GifStickerRes gifStickerRes = new GifStickerRes();
                            gifStickerRes.setContext(context);
                            gifStickerRes.setName(filename);
                            gifStickerRes.setGroupName("giphy");
                            gifStickerRes.setGifPath(filePath);
                            gifStickerRes.setImageType(WBRes.LocationType.CACHE);
                            gifStickerRes.setImageFileName(filePath);
                            gifStickerRes.setShowWidth(showWidth);
                            list.clear();
                            list.add(gifStickerRes);
                            GifSwap.resList = new ArrayList<>(list);
                            WhetherShowGif.ShowGif = true;
                            GiphyAssetsManager.getInstance(context).addRes();
                        }
                        if (dialogCallback != null) dialogCallback.onItemSelected();
                    }
                });
            }
        });
    }
}

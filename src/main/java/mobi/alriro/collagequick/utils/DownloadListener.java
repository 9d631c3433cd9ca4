package mobi.alriro.collagequick.utils;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;

/**
 * Hears a batch download of media paths item by item: start, progress, each file saved (with the
 * place it was saved to), an error, a cancel, and the end of the batch.
 */
public interface DownloadListener {

    void onDownloadStart();

    void onDownloadError(Exception e);

    void onDownload(MediaPath path, String downloadUrl, int process);

    void onDownloadSuccess(MediaPath path, String downloadUrl, String savePath);

    void onDownloadCancel();

    void onDownloadAllFinish();
}

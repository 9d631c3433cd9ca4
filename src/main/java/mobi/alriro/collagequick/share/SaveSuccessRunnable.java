/*
 * Posted to the activity handler after a successful save on R and later. It marks the image as
 * saved, stores the MediaStore URI, shows the success view and runs one deferred share if one was
 * requested.
 */
package mobi.alriro.collagequick.share;

import biz.renvania.mediastoreutils.sanbox.FileResponse;

class SaveSuccessRunnable implements Runnable {
    final SaveImageRunnable saveImageRunnable;
    final FileResponse fileResponse;

    SaveSuccessRunnable(SaveImageRunnable saveImageRunnable, FileResponse fileResponse) {
        this.saveImageRunnable = saveImageRunnable;
        this.fileResponse = fileResponse;
    }

    @Override
    public void run() {
        saveImageRunnable.shareActivity.save = true;
        saveImageRunnable.shareActivity.shareUri = fileResponse.getUri();
        saveImageRunnable.shareActivity.showSuccessView();
        if (saveImageRunnable.shareActivity.isNeedShareImage) {
            saveImageRunnable.shareActivity.isNeedShareImage = false;
            saveImageRunnable.shareActivity.toShare();
        }
    }
}

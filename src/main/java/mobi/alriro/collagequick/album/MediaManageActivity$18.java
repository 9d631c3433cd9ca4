/*
 * Background thread that reloads media through mediaInfoProvider and replaces the activity's
 * folder list with the result. It then posts to the handler to refresh the folder adapter,
 * skipping the refresh when no adapter exists yet.
 */
package mobi.alriro.collagequick.album;

import mobi.alriro.collagequick.application.CollageQuickApplication;

class MediaManageActivity$18 extends Thread {
    final MediaManageActivity mainActivity;

    MediaManageActivity$18(MediaManageActivity aty) {
        mainActivity = aty;
    }

    @Override
    public void run() {
        mainActivity.mediaInfoProvider.initMedias(CollageQuickApplication.context);
        mainActivity.videoFolders.clear();
        mainActivity.videoFolders.addAll(mainActivity.mediaInfoProvider.getMediaFolders());

        mainActivity.handler.post(() -> {
            if (mainActivity.mediaFolderAdapter != null) {
                mainActivity.mediaFolderAdapter.refresh(mainActivity.videoFolders);
            }
        });
    }


}

/*
 * Callback handed to the album adapter after new images are set. Unless the activity is destroyed
 * or stopped, it switches the adapter to type 2, runs the optional follow-up and scrolls the list
 * to the top.
 */
package mobi.alriro.collagequick.album;

class AlbumImagesRefresh implements Runnable {
    final AlbumCropListener parent;
    final Runnable runnable;

    AlbumImagesRefresh(AlbumCropListener parent, Runnable runnable) {
        this.parent = parent;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (parent.mainActivity.isDestroyed() || parent.mainActivity.isStop) return;
        if (runnable != null) {
            parent.mainActivity.albumListAdapter.setType(2);
            runnable.run();
        }

        parent.mainActivity.recyclerView.scrollToPosition(0);
    }
}

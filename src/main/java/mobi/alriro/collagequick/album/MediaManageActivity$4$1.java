package mobi.alriro.collagequick.album;

class MediaManageActivity$4$1 implements Runnable {
    final MediaManageActivity$4 parent;
    final Runnable runnable;

    MediaManageActivity$4$1(MediaManageActivity$4 parent, Runnable runnable) {
        this.parent = parent;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Does nothing once the activity is destroyed or stopped; otherwise scrolls to the top
        // even when addPuzzle returned no runnable.
        if (parent.mainActivity.isDestroyed() || parent.mainActivity.isStop) return;
        if (runnable != null) {
            parent.mainActivity.albumListAdapter.setType(2);
            runnable.run();
        }

        parent.mainActivity.recyclerView.scrollToPosition(0);
    }
}

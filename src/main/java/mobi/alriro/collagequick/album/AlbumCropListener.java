/*
 * Handles the album crop task's callbacks by refreshing the activity's album adapter. When
 * MediaManageActivity.addPuzzle returns a follow-up runnable, the adapter is switched to type 2
 * once the images are set, and the runnable is then run. Every callback first returns early if the
 * activity is destroyed or stopped.
 */
package mobi.alriro.collagequick.album;

import android.graphics.Bitmap;

import java.util.List;

class AlbumCropListener implements AsyncAlumBitmapsCropCollage.OnBitmapCropListener {
    final MediaManageActivity mainActivity;

    AlbumCropListener(MediaManageActivity aty) {
        mainActivity = aty;
    }

    @Override
    public void onBitmapAdd(Bitmap bitmap) {
        if (mainActivity.isDestroyed() || mainActivity.isStop) return;

        // addPuzzle may return null, in which case AlbumImagesRefresh only scrolls the list back
        // to the top.
        Runnable runnable = mainActivity.addPuzzle();
        mainActivity.albumListAdapter.setImages(new AlbumImagesRefresh(this, runnable));
    }

    @Override
    public void onBitmapReduce(List<Bitmap> list) {
        if (mainActivity.isDestroyed() || mainActivity.isStop) return;

        mainActivity.loadMoreListener.initData();
        // An empty list means no bitmaps remain, so the adapter is cleared instead of refreshed.
        if (list.size() > 0) {
            Runnable runnable = mainActivity.addPuzzle();
            mainActivity.albumListAdapter.setImages(() -> {
                // The check is repeated because this runs when setImages calls it, and the
                // activity may have stopped by then.
                if (mainActivity.isDestroyed() || mainActivity.isStop) return;

                if (runnable != null) {
                    mainActivity.albumListAdapter.setType(2);
                    runnable.run();
                }

                mainActivity.recyclerView.scrollToPosition(0);
            });

        } else {
            if (mainActivity.isDestroyed() || mainActivity.isStop) return;

            mainActivity.albumListAdapter.clearBitmaps();
        }
    }

    @Override
    public void onMultiBitmapCropSuccess(List<Bitmap> list) {
        if (mainActivity.isDestroyed() || mainActivity.isStop) return;

        mainActivity.dismissProcessDialog();
        mainActivity.loadMoreListener.initData();

        Runnable runnable = mainActivity.addPuzzle();
        // Same refresh as in onBitmapReduce, but it leaves the scroll position alone.
        mainActivity.albumListAdapter.setImages(() -> {
            if (mainActivity.isDestroyed() || mainActivity.isStop) return;

            if (runnable != null) {
                mainActivity.albumListAdapter.setType(2);
                runnable.run();
            }
        });
    }
}

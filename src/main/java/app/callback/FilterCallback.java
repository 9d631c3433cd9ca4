package app.callback;

import android.graphics.Bitmap;

/**
 * Receives the bitmap a GPU filter produced (on the main thread), for the screens that filter a
 * picture asynchronously.
 */
public interface FilterCallback {

    void postFiltered(Bitmap bitmap);
}

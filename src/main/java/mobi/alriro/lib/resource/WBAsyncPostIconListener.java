package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/**
 * Receives an icon once a resource has made it (filters render theirs off the main thread).
 */
public abstract class WBAsyncPostIconListener {

    public abstract void postIcon(Bitmap bitmap);
}

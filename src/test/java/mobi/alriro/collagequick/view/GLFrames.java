package mobi.alriro.collagequick.view;

/**
 * Test driver for the player's renderer: Robolectric runs no GL thread, so the renderer's own
 * surface callbacks are called here (GLES calls are Robolectric's no-ops); frames end with the
 * work queued on the renderer, such as the editor's first-draw callback.
 */
public final class GLFrames {

    private GLFrames() {
    }

    /** Creates the surface once, sizes it, and draws the given number of frames. */
    public static void draw(MyPlayView view, int frames) {
        MyPlayView.MyDrawRenderer r = view.myDrawRenderer;
        r.onSurfaceCreated(null, null);
        // A view Robolectric's layout left without a size gets the screen's.
        android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int w = view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        r.onSurfaceChanged(null, w, h);
        // The first frame after a new surface is skipped by the renderer.
        for (int i = 0; i <= frames; i++) {
            r.onDrawFrame(null);
        }
    }
}

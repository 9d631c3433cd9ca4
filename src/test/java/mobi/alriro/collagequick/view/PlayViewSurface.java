package mobi.alriro.collagequick.view;

/**
 * Test driver for the player's renderer at a given surface size: Robolectric runs no GL thread, so
 * the renderer's own callbacks are called (GLES calls are no-ops); each frame ends with the work
 * queued on the renderer (first-draw callback, screenshot).
 */
public final class PlayViewSurface {

    private PlayViewSurface() {
    }

    /** Creates the surface with the given size. */
    public static void create(MyPlayView view, int width, int height) {
        view.myDrawRenderer.onSurfaceCreated(null, null);
        view.myDrawRenderer.onSurfaceChanged(null, width, height);
    }

    /** The surface goes (the editor left the screen). */
    public static void destroy(MyPlayView view) {
        view.myDrawRenderer.onSurfaceDestroyed();
    }

    /** Draws n frames. */
    public static void frames(MyPlayView view, int n) {
        for (int i = 0; i < n; i++) {
            view.myDrawRenderer.onDrawFrame(null);
        }
    }

    /**
     * Creates the surface at the view's size (the screen's when Robolectric's layout left it none)
     * and draws the given number of frames; the first frame after a new surface is skipped.
     */
    public static void draw(MyPlayView view, int n) {
        android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
        create(view, view.getWidth() > 0 ? view.getWidth() : dm.widthPixels,
                view.getHeight() > 0 ? view.getHeight() : dm.heightPixels);
        frames(view, n + 1);
    }
}

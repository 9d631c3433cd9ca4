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
        r.onSurfaceChanged(null, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        // The first frame after a new surface is skipped by the renderer.
        for (int i = 0; i <= frames; i++) {
            r.onDrawFrame(null);
        }
    }
}

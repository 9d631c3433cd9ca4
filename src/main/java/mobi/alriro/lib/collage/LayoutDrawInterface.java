package mobi.alriro.lib.collage;

import android.graphics.Canvas;

/**
 * Draws a cell in a shape of its own (circle, round rect, mask): on screen, and into the saved
 * picture of outWidth x outHeight (the screen being screenWidth x screenHeight).
 */
public interface LayoutDrawInterface {

    void drawInView(Canvas canvas);

    void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int screenWidth, int screenHeight);
}

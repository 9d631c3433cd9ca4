package collage.shape;

import android.graphics.Canvas;

/**
 * Draws one collage cell in a shape of its own: on screen (drawLayer), and into the saved picture
 * of newWidth x newHeight made from a screen of originWidth x originHeight (drawSpecialShape).
 */
public interface LayerRenderer {

    void drawLayer(Canvas canvas);

    void drawSpecialShape(Canvas canvas, int newWidth, int newHeight, int originWidth, int originHeight);
}

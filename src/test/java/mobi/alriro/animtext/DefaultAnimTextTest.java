/*
 * Builds a DefaultAnimText with one offset StandardTextLayerStyle, draws it into a bitmap with
 * native graphics at half its duration, and scans every pixel for the exact text and style
 * colours.
 */
package mobi.alriro.animtext;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The plain anim-text preset draws its text, and a layer style draws under it in its own colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultAnimTextTest {

    @Test
    public void presetRendersItsText() {
        AnimText text = new DefaultAnimText();
        text.setText("Hello");
        text.setTextSize(40);
        text.setColor(Color.WHITE);
        StandardTextLayerStyle shadow = new StandardTextLayerStyle();
        shadow.setColor(Color.RED);
        shadow.setOffsetX(4);
        shadow.setOffsetY(4);
        text.addStyleChar(shadow);

        // A new ARGB_8888 bitmap starts fully transparent, so only pixels the draw call paints can
        // match white or red.
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap), 0, 45, text.getDuration() / 2);

        boolean white = false, red = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Exact equality is used, so blended edge pixels never count; each colour needs at
                // least one fully covered pixel to pass.
                int p = bitmap.getPixel(x, y);
                white |= p == Color.WHITE;
                red |= p == Color.RED;
            }
        }
        assertTrue("the letters are drawn", white);
        assertTrue("the layer style is drawn", red);
        assertTrue(text.getTextWidth() > 0);
    }
}

package mobi.alriro.lib.sysbackground.color;

import android.graphics.Color;

/**
 * Colour of the button that shows a picked colour: the colour itself, darkened a fifth when it is
 * so light that the button would vanish on the light bar.
 */
public class ColorConverter {

    public static int getBtnBgColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[2] > 0.9f && hsv[1] < 0.15f) {
            hsv[2] *= 0.8f;
            return Color.HSVToColor(Color.alpha(color), hsv);
        }
        return color;
    }
}

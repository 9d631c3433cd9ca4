package appconfig;

import android.graphics.Typeface;

/**
 * Gives the typeface for a font path that a text material names.
 */
public interface FontProvider {

    /** The typeface, or null when the font can't be had. */
    Typeface getTypeface(String fontPath);
}

package colorpicker;

/**
 * Told the colour a colour gallery or picker was moved to.
 */
public interface OnColorChangeListener {
    void onColorChanged(int color);
}

package mobi.alriro.lib.sysbackground.color;

import android.graphics.Color;

/**
 * The colour list the colour galleries and the text editor pick from. Position 0 of the text
 * colour gallery is its "clear" entry, so text colours are read from position 1 on.
 */
public class SysColors {
    private static final int[] COLORS = {
            0xffffffff, 0xff000000, 0xff9e9e9e, 0xff607d8b, 0xff795548, 0xfff44336, 0xffe91e63,
            0xffff4f79, 0xff9c27b0, 0xff673ab7, 0xff3f51b5, 0xff2196f3, 0xff03a9f4, 0xff00bcd4,
            0xff009688, 0xff4caf50, 0xff8bc34a, 0xffcddc39, 0xffffeb3b, 0xffffc107, 0xffff9800,
            0xffff5722, 0xfffce4ec, 0xfff3e5f5, 0xffe3f2fd, 0xffe0f2f1, 0xfffff9c4, 0xffffe0b2
    };

    public static final int length = COLORS.length;

    public static int getColor(int index) {
        return COLORS[Math.max(0, Math.min(index, length - 1))];
    }

    public static int getTextColor(int position) {
        return getColor(position);
    }

    /** Index of the colour in the list (alpha ignored), or -1 when it isn't there. */
    public static int getColorIndex(int color) {
        for (int i = 0; i < length; i++) {
            if ((COLORS[i] & 0xffffff) == (color & 0xffffff) && Color.alpha(color) != 0) {
                return i;
            }
        }
        return -1;
    }

    /** Gallery position of the colour; the galleries show the list in order. */
    public static int getColorPosition(int color) {
        return getColorIndex(color);
    }
}

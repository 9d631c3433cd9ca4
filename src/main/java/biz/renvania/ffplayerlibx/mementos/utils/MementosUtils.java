package biz.renvania.ffplayerlibx.mementos.utils;

import android.graphics.RectF;

/**
 * Helpers for reading mementos back.
 */
public class MementosUtils {

    /**
     * Sets rect from the form RectF.toShortString() writes: "[left,top][right,bottom]". A null
     * rect or string, or one that doesn't parse, leaves rect as it is.
     */
    public static void setRectFFromShortString(RectF rect, String shortString) {
        if (rect == null || shortString == null) return;
        String[] parts = shortString.replace("][", ",").replace("[", "").replace("]", "").split(",");
        if (parts.length != 4) return;
        try {
            rect.set(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()),
                    Float.parseFloat(parts[2].trim()), Float.parseFloat(parts[3].trim()));
        } catch (NumberFormatException e) {
            // left unchanged
        }
    }
}

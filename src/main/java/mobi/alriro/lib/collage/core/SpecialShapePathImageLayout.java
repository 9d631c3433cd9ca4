package mobi.alriro.lib.collage.core;

import android.content.Context;

/**
 * A shaped cell of a "special_shape" template: like a shape cell, its shapes keep the gravity the
 * template gives each of them (a shape hugging one edge).
 */
public class SpecialShapePathImageLayout extends ShapePathImageLayout {

    public SpecialShapePathImageLayout(Context context) {
        super(context);
    }
}

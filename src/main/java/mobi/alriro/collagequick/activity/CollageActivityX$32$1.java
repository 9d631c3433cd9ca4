/*
 * Layout builder used for non-scratch SVG templates. It creates a MySpaceMaterial for each space
 * and always asks for the layout scale to be reset. When clearing a mask shape's offset, it moves
 * the path by the negated left and top of the given rect, so the shape starts at the origin.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;

import mobi.alriro.collagequick.materials.MySpaceMaterial;

class CollageActivityX$32$1
        extends LayoutMaterialBuilder {
    final CollageActivityX$32 loader;

    CollageActivityX$32$1(CollageActivityX$32 loader, LayoutMaterial layoutMaterial) {
        super(layoutMaterial);
        this.loader = loader;
    }

    @Override
    protected SpaceMaterial createSpaceMaterial() {
        return new MySpaceMaterial();
    }

    @Override
    protected void clearMaskLayoutShapeTranslate(Path path, RectF rectF) {
        Matrix matrix = new Matrix();
        // For a rect at left 40 and top 30, a path point at (40, 30) ends at (0, 0).
        matrix.setTranslate(-rectF.left, -rectF.top);
        path.transform(matrix);
    }

    @Override
    protected boolean isResetLayoutScale() {
        return true;
    }
}

/*
 * Customizes how a layout material is built. Spaces are created as MySpaceMaterial, the layout
 * scale is always reset, and a mask shape is shifted so that its old bound's top-left corner moves
 * to the origin.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;

import mobi.alriro.collagequick.materials.MySpaceMaterial;

class CollageActivityX$30$1 extends LayoutMaterialBuilder {
    CollageActivityX$30$1(CollageActivityX$30 $this, LayoutMaterial layoutMaterial) {
        super(layoutMaterial);
        outer = $this;
    }

    protected SpaceMaterial createSpaceMaterial() {
        return new MySpaceMaterial();
    }

    protected boolean isResetLayoutScale() {
        return true;
    }

    protected void clearMaskLayoutShapeTranslate(Path path, RectF oldBound) {
        Matrix matrix = new Matrix();
        // For example, a bound at left 40, top 10 moves the path by (-40, -10).
        matrix.setTranslate(-oldBound.left, -oldBound.top);
        path.transform(matrix);
    }

    final CollageActivityX$30 outer;
}

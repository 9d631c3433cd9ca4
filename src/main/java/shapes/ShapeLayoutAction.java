package shapes;

import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

/**
 * Second step of cutting a wide project into slices (ShareActivityPP): narrows the root to one
 * slice's width (the range [left, left + width] of the original root), keeping its height, so the
 * output holds one slice. reset() forgets the range before the next slice.
 */
public class ShapeLayoutAction extends MaterialVisitor {

    private float width;
    private boolean hasRange;

    /** The slice's range, in the coordinates of the given root's shape. */
    public void setRange(float left, float width, BaseMaterial root) {
        this.width = Math.min(width, root.getShapeWidth() - (left - root.getShape().getVertex(0).getX()));
        hasRange = true;
    }

    public void reset() {
        hasRange = false;
    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {
        if (!hasRange) return;
        rootMaterial.getShape().setSize(width, rootMaterial.getShapeHeight());
        rootMaterial.notifyUpdateShape();
    }
}

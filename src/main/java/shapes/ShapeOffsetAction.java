package shapes;

import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

/**
 * Last step of cutting a wide project into slices (ShareActivityPP): once a slice's root has the
 * output size, moves the root's content left by the slice's offset, so that slice's part of the
 * picture fills the output. setup gives the scale from the original root to the output, one
 * slice's width at that scale, the slice count and the original root; setOffset the slice's
 * offset (0, step, 2 * step, ...).
 */
public class ShapeOffsetAction extends MaterialVisitor {

    private float step;
    private float count;
    private float offset;

    // The offsets come already at the output's scale, so only the step and count bound them.
    public void setup(float scale, float step, float count, BaseMaterial original) {
        this.step = step;
        this.count = count;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {
        // The offset stays within the picture: at most the last slice's.
        float dx = Math.max(0, Math.min(offset, step * (count - 1)));
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            child.getTransform().translate(-dx, 0);
            child.notifyUpdateTransform();
        }
    }
}

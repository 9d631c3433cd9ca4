package shapes;

import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

/**
 * First step of cutting a wide project into slices (ShareActivityPP): measures the root and its
 * parts, so their shapes' sizes are current (computed from their vertices) on a freshly cloned root
 * before the slice is laid out.
 */
public class ShapeMeasureAction extends MaterialVisitor {

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {
        measure(rootMaterial);
    }

    private void measure(BaseMaterial material) {
        if (material.getShape() != null) {
            material.getShape().refresh();
        }
        for (int i = 0; i < material.getChildSize(); i++) {
            measure(material.getChild(i));
        }
    }
}

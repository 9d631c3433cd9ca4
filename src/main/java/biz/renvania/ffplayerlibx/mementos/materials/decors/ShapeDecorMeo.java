/*
 * Keeps a shape-decor memento that holds one nested shape-style memento, null until set, and
 * creates a new ShapeDecorMaterial from instanceMaterialObject without handing it that style.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;

import decor.ShapeDecorMaterial;

public class ShapeDecorMeo extends MaterialDecorMeo {
    private static final long serialVersionUID = 1L;

    /**
     * The setter stores the caller's reference, so this object is shared with the caller rather
     * than copied.
     */
    private BaseShapeStyleMeo shapeStyleMeo;

    public BaseShapeStyleMeo getShapeStyleMeo() {
        return shapeStyleMeo;
    }

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new ShapeDecorMaterial();
    }

    public void setShapeStyleMeo(BaseShapeStyleMeo shapeStyleMeo) {
        this.shapeStyleMeo = shapeStyleMeo;
    }

}

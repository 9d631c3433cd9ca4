/*
 * Memento for a lace material described by an SVG path plus a width and a height.
 * instanceMaterialObject returns a fresh LaceMaterial and copies none of these three fields into
 * it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 蕾丝素材Meo
 */
public class LaceMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1;

    /**
     * Only the path string is kept and the SVG is not parsed, so svgWidth and svgHeight are stored
     * separately; both default to 0.
     */
    private String laceSVGPath;
    private float svgWidth;
    private float svgHeight;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new LaceMaterial();
    }

    public String getLaceSVGPath() {
        return laceSVGPath;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    public float getSvgWidth() {
        return svgWidth;
    }

    public void setLaceSVGPath(String laceSVGPath) {
        this.laceSVGPath = laceSVGPath;
    }

    public void setSvgHeight(float svgHeight) {
        this.svgHeight = svgHeight;
    }

    public void setSvgWidth(float svgWidth) {
        this.svgWidth = svgWidth;
    }
}

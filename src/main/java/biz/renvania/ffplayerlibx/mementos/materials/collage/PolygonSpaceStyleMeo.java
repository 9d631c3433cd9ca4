package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.List;

import biz.renvania.ffplayerlibx.collage.PolygonSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

/**
 * Saved polygon space: the names of the layout lines bounding it, in order round the polygon.
 * The lines themselves are saved by the layout material and found again by name on restore.
 */
public class PolygonSpaceStyleMeo extends BaseSpaceStyleMeo {

    private static final long serialVersionUID = 1L;

    private List<String> lineNames;

    @Override
    public SpaceStyle instanceSpaceStyle() {
        return new PolygonSpace();
    }

    public List<String> getLineNames() {
        return lineNames;
    }

    public void setLineNames(List<String> lineNames) {
        this.lineNames = lineNames;
    }
}

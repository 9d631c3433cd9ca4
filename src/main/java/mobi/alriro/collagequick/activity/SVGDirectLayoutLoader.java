package mobi.alriro.collagequick.activity;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.collage.LayoutMaterialBuilder;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;

import mobi.alriro.lib.collage.create.LayoutBuilder;

import mobi.alriro.collagequick.activity.loader.SingleSvgTemplateLoader;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.scrap.ScratchSvgGridScrapBuilder;

/**
 * Loads an SVG file the user picked (SVG import) straight into the editor's layout: each shape of
 * the SVG becomes a cell. In scratch mode the cells are built as scraps over the inputs.
 */
public class SVGDirectLayoutLoader extends SingleSvgTemplateLoader {

    private final CollageActivityX activity;

    public SVGDirectLayoutLoader(CollageActivityX activity) {
        super(activity);
        this.activity = activity;
    }

    // Scratch mode builds scraps; otherwise a builder making MySpaceMaterial cells with the mask
    // shapes moved to the origin and the layout scale reset.
    @Override
    public LayoutBuilder getLayoutBuilder() {
        if (activity.templateLoader == activity.scratchLoader) {
            return new ScratchSvgGridScrapBuilder(activity.layoutMaterial, inputMaterials);
        }
        return new LayoutMaterialBuilder(activity.layoutMaterial) {
            @Override
            protected SpaceMaterial createSpaceMaterial() {
                return new MySpaceMaterial();
            }

            @Override
            protected void clearMaskLayoutShapeTranslate(Path path, RectF rectF) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-rectF.left, -rectF.top);
                path.transform(matrix);
            }

            @Override
            protected boolean isResetLayoutScale() {
                return true;
            }
        };
    }
}

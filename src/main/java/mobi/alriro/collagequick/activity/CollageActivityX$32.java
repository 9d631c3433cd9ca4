/*
 * SVG template loader whose layout builder depends on the activity's current loader. When
 * templateLoader is the scratch loader, it builds a ScratchSvgGridScrapBuilder over the layout
 * material and this loader's inputMaterials. Otherwise it uses the MySpaceMaterial-based builder.
 */
package mobi.alriro.collagequick.activity;

import android.content.Context;

import mobi.alriro.collagequick.activity.loader.SingleSvgTemplateLoader;
import mobi.alriro.collagequick.scrap.ScratchSvgGridScrapBuilder;

import mobi.alriro.lib.collage.create.LayoutBuilder;

class CollageActivityX$32
        extends SingleSvgTemplateLoader {
    final CollageActivityX collageActivity;

    CollageActivityX$32(CollageActivityX activity, Context context) {
        super(context);
        this.collageActivity = activity;
    }

    @Override
    public LayoutBuilder getLayoutBuilder() {
        if (this.collageActivity.templateLoader == this.collageActivity.scratchLoader) {
            return new ScratchSvgGridScrapBuilder(this.collageActivity.layoutMaterial, this.inputMaterials);
        }
        return new CollageActivityX$32$1(this, this.collageActivity.layoutMaterial);
    }
}

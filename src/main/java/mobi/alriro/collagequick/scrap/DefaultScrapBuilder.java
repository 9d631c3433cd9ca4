package mobi.alriro.collagequick.scrap;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;

/**
 * The scrap builder the template loaders use: spaces are reused, emptied and filled again with
 * the input media, as the scratch builder does; loaders override createSpaceMaterial.
 */
public class DefaultScrapBuilder extends ScratchScrapBuilder {

    public DefaultScrapBuilder(LayoutMaterial layoutMaterial, ArrayList<BaseMaterial> inputMaterials) {
        super(layoutMaterial, inputMaterials);
    }
}

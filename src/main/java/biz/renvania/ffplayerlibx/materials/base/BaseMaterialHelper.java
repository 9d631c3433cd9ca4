package biz.renvania.ffplayerlibx.materials.base;

import android.util.Pair;

/**
 * What the collage screen uses of a material group (the root, the video layer, a layout, a cell):
 * its children, a visitor walk, and a pair of values kept per child index (the multi-select
 * editor's horizontal and vertical ratio of a cell) with the index of the main cell.
 */
public interface BaseMaterialHelper {

    int getChildSize();

    BaseMaterial getChild(int index);

    boolean delChild(BaseMaterial child);

    void acceptAction(MaterialVisitor2 visitor);

    // The pair kept for child index; null when none was set.
    Pair<Float, Float> getHSVOption(int index);

    void setHSVOption(int index, Pair<Float, Float> option);

    // The index of the main child (the one the editor's option belongs to); 0 unless set.
    int getMainIndex();
}

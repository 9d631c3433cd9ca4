/*
 * Snapshot of a collage layout: its name, the rounding, padding and blur values for its spaces,
 * the overall and interior padding, an extras string, and four lists of line and control mementos.
 * instanceMaterialObject returns a blank LayoutMaterial and applies none of this state, so
 * restoring code must read each value through the getters. All lists and strings are stored by
 * reference and are null until set. Nothing here copies, sorts or validates them.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.List;

/**
 * 排版素材Meo
 */
public class LayoutMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    private String name;
    private float spaceRound;
    private float spacePadding;
    private float spaceBlurRadius;
    private float layoutPadding;
    /**
     * This field is reached through getPuzzleExtras and setPuzzleExtras, whose names drop the Json
     * suffix. The string is kept as given and never parsed here.
     */
    private String puzzleExtrasJson;

    /**
     * The interior width and height default to 0 and are set independently of layoutPadding.
     */
    private float paddingInteriorWidth;

    private float paddingInteriorHeight;

    /**
     * 横向分割线控制
     */
    private List<HorizontalControlMeo> horizontalControlMeos;

    /**
     * 纵向分割线控制
     */
    private List<VerticalControlMeo> verticalControlMeos;

    /**
     * 倾斜分割线控制
     */
    private List<TiltControlMeo> tiltControlMeos;

    /**
     * 排版线
     */
    private List<LayoutLineMeo> layoutLineMeos;

    @Override
    public BaseMaterial instanceMaterialObject() {
        return new LayoutMaterial();
    }


    /**
     * Returns the stored list itself, so changes a caller makes to it alter this memento. The same
     * holds for the other three list getters.
     */
    public List<HorizontalControlMeo> getHorizontalControlMeos() {
        return horizontalControlMeos;
    }

    public List<LayoutLineMeo> getLayoutLineMeos() {
        return layoutLineMeos;
    }

    public float getLayoutPadding() {
        return layoutPadding;
    }

    public String getName() {
        return name;
    }

    public float getPaddingInteriorHeight() {
        return paddingInteriorHeight;
    }

    public float getPaddingInteriorWidth() {
        return paddingInteriorWidth;
    }

    public String getPuzzleExtras() {
        return puzzleExtrasJson;
    }

    public float getSpaceBlurRadius() {
        return spaceBlurRadius;
    }

    public float getSpacePadding() {
        return spacePadding;
    }

    public float getSpaceRound() {
        return spaceRound;
    }

    public List<TiltControlMeo> getTiltControlMeos() {
        return tiltControlMeos;
    }

    public List<VerticalControlMeo> getVerticalControlMeos() {
        return verticalControlMeos;
    }

    /**
     * Keeps the caller's list without copying it. An empty list and null are both accepted and
     * stay distinct.
     */
    public void setHorizontalControlMeos(List<HorizontalControlMeo> horizontalControlMeos) {
        this.horizontalControlMeos = horizontalControlMeos;
    }

    public void setLayoutLineMeos(List<LayoutLineMeo> layoutLineMeos) {
        this.layoutLineMeos = layoutLineMeos;
    }

    public void setLayoutPadding(float layoutPadding) {
        this.layoutPadding = layoutPadding;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaddingInteriorHeight(float paddingInteriorHeight) {
        this.paddingInteriorHeight = paddingInteriorHeight;
    }

    public void setPaddingInteriorWidth(float paddingInteriorWidth) {
        this.paddingInteriorWidth = paddingInteriorWidth;
    }

    public void setPuzzleExtras(String puzzleExtrasJson) {
        this.puzzleExtrasJson = puzzleExtrasJson;
    }

    public void setSpaceBlurRadius(float spaceBlurRadius) {
        this.spaceBlurRadius = spaceBlurRadius;
    }

    public void setSpacePadding(float spacePadding) {
        this.spacePadding = spacePadding;
    }

    public void setSpaceRound(float spaceRound) {
        this.spaceRound = spaceRound;
    }

    public void setTiltControlMeos(List<TiltControlMeo> tiltControlMeos) {
        this.tiltControlMeos = tiltControlMeos;
    }

    public void setVerticalControlMeos(List<VerticalControlMeo> verticalControlMeos) {
        this.verticalControlMeos = verticalControlMeos;
    }
}

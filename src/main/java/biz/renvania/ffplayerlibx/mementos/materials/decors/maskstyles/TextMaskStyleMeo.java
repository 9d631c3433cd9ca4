/*
 * Extends the puzzle mask memento with a nested text-material memento, null until set, and builds
 * a TextMaskStyle from instanceMaskStyle.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import mask.TextMaskStyle;

public class TextMaskStyleMeo extends PuzzleMaskStyleMeo {
    private static final long serialVersionUID = 1L;

    private TextMaterialMeo textMaterialMeo;

    public TextMaskStyleMeo() {
    }

    public TextMaterialMeo getTextMaterialMeo() {
        return textMaterialMeo;
    }

    public void setTextMaterialMeo(TextMaterialMeo textMaterialMeo) {
        this.textMaterialMeo = textMaterialMeo;
    }

    /**
     * Narrows the return type to TextMaskStyle, so callers holding this class need no cast.
     */
    @Override
    public TextMaskStyle instanceMaskStyle() {
        return new TextMaskStyle();
    }
}

package textrenderer;

import biz.renvania.ffplayerlibx.materials.TextMaterial;

/**
 * The renderer of a text material's letters. Besides the paints (update) it lays the text out
 * (updateStyle): it measures it and gives the material its text size and shape.
 */
public abstract class StyleRenderer extends TextRenderer {

    protected StyleRenderer(TextMaterial material) {
        super(material);
    }

    /** Lays the text out again from text, font, size, spacing and alignment. */
    public abstract void updateStyle();

    /** Fits the text size again to the material's adjust shape size. */
    public abstract void updateAdjustShape();

    @Override
    public abstract StyleRenderer copy(TextMaterial material);
}

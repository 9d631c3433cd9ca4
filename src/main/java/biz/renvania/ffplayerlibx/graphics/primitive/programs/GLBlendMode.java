package biz.renvania.ffplayerlibx.graphics.primitive.programs;

/**
 * Blend modes a layer can be mixed onto the layers below it with (BlendProgram picks the shader by
 * this value; the CPU path maps it to a PorterDuff mode).
 */
public enum GLBlendMode {
    NORMAL,
    ADD,
    SCREEN,
    MULTIPLY,
    OVERLAY,
    DARKEN,
    LIGHTEN,
    HARD_LIGHT,
    SOFT_LIGHT,
    LINEAR_LIGHT,
    COLOR_BURN,
}

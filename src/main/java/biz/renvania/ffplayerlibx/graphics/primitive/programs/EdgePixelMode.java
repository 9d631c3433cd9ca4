package biz.renvania.ffplayerlibx.graphics.primitive.programs;

/**
 * How a texture is sampled outside its edges: clamped to the edge pixel, repeated, mirrored, or
 * left transparent.
 */
public enum EdgePixelMode {
    CLAMP,
    REPEAT,
    MIRROR,
    TRANSPARENT,
}

/*
 * Looks each pixel up in the second input: blue picks two neighbouring tiles, red and green pick
 * the spot inside each, and the two samples are mixed by the fraction of blue. mixturePercent then
 * blends from the original colour (0) to the result (1), keeping the original alpha.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Recolours through a 512x512 lookup table (8x8 tiles of 64x64, blue picks the tile).
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    /**
     * Blue 0.5 gives 31.5, so tile 31 (row 3, column 7) and tile 32 (row 4, column 0) are mixed
     * half and half; the half-texel inset keeps samples inside their tile.
     */
    public static final String LOOKUP_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform float mixturePercent;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float blue = color.b * 63.0;\n"
            + "    vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
            + "    vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n"
            + "    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n"
            + "    vec4 c = mix(texture2D(inputImageTexture2, t1), texture2D(inputImageTexture2, t2), fract(blue));\n"
            + "    gl_FragColor = mix(color, vec4(c.rgb, color.a), mixturePercent);\n"
            + "}";

    public GPUImageLookupFilter() {
        super(LOOKUP_FRAGMENT_SHADER);
    }
}

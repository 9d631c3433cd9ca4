/*
 * Weights each pixel by 1+4s and subtracts s times the sum of its four neighbours, one texel away.
 * On a flat area the two terms cancel and the colour stays the same. Example: s=1, a pixel of 0.6
 * and neighbours of 0.5 give 0.6*5 - 2.0 = 1.0. The texel uniform comes from the output size and
 * the sharpness from the stored field.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Sharpens by pushing a pixel away from the mean of its four neighbours (sharpness -4..4).
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness;
    private int sharpnessLocation;
    private int texelLocation;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(float sharpness) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float sharpness;\nuniform vec2 texel;",
                "vec3 n = texture2D(inputImageTexture, uv + vec2(texel.x, 0.0)).rgb"
                        + " + texture2D(inputImageTexture, uv - vec2(texel.x, 0.0)).rgb"
                        + " + texture2D(inputImageTexture, uv + vec2(0.0, texel.y)).rgb"
                        + " + texture2D(inputImageTexture, uv - vec2(0.0, texel.y)).rgb;"
                        + " return vec4(color.rgb * (1.0 + 4.0 * sharpness) - n * sharpness, color.a);"));
        this.sharpness = sharpness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        sharpnessLocation = uniform("sharpness");
        texelLocation = uniform("texel");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setSharpness(sharpness);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // One pixel's step in texture coordinates. Math.max keeps a zero width or height from
        // dividing by zero, and the sampled neighbours must be re-spaced whenever the output size
        // changes.
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, sharpness);
    }
}

/*
 * Blurs along x only, averaging 9 samples at offsets -4..4 times blurSize texels. The texel size
 * follows the output size, and blurSize is sent on init and on every set.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Smears the image horizontally: 9 samples along x, blurSize pixels apart.
 */
public class GPUImageMotionBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;
    private int blurSizeLocation;
    private int texelLocation;

    public GPUImageMotionBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float blurSize;\nuniform vec2 texel;", "vec4 sum = vec4(0.0); for (int i = -4; i <= 4; i++) { sum += texture2D(inputImageTexture, uv + vec2(float(i) * texel.x * blurSize, 0.0)); } return sum / 9.0;"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        blurSizeLocation = uniform("blurSize");
        texelLocation = uniform("texel");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setBlurSize(blurSize);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // With blurSize 1 on a 720-wide output, the samples reach 4/720 on each side; Math.max(1,
        // width) keeps a zero width from dividing by zero.
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
    }

    /** Spread of the samples in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }
}

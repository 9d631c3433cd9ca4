/*
 * Averages 25 samples of the input taken on a 5x5 grid around each pixel, with the grid step being
 * blurSize texels. The texel size is sent on every output size change, and blurSize is sent once
 * the program is initialized and whenever it is set.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Blurs with equal weights over a 5x5 sample grid, blurSize pixels apart.
 */
public class GPUImageBoxBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;
    private int blurSizeLocation;
    private int texelLocation;

    public GPUImageBoxBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float blurSize;\nuniform vec2 texel;", "vec4 sum = vec4(0.0); for (int x = -2; x <= 2; x++) { for (int y = -2; y <= 2; y++) { sum += texture2D(inputImageTexture, uv + vec2(float(x), float(y)) * texel * blurSize); } } return sum / 25.0;"));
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
        // Math.max keeps a zero size from dividing by zero: a 1080-wide output gives an x step of
        // 1/1080, while a 0-wide one gives 1.
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
    }

    /** Spread of the samples in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }
}

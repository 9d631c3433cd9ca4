/*
 * Blurs by summing 81 texture samples on a 9x9 grid, each weighted by exp(-(x*x + y*y) / 8), then
 * dividing by the weight total so overall brightness is kept. The step between samples is one
 * texel times blurSize. The texel size comes from the output size, and blurSize is sent after init
 * and on every setter call.
 */
package mobi.alriro.lib.filter.gpu.advance;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Blurs with Gaussian weights over a 9x9 sample grid, blurSize pixels apart.
 */
public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    private float blurSize = 1.0f;
    private int blurSizeLocation;
    private int texelLocation;

    public GPUImageGaussianBlurFilter() {
        // Weights fall off with distance from the centre: the centre gets 1.0, a sample four steps
        // along one axis gets exp(-2) ≈ 0.14, and a corner gets exp(-4) ≈ 0.018.
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float blurSize;\nuniform vec2 texel;", "vec4 sum = vec4(0.0); float wsum = 0.0; for (int x = -4; x <= 4; x++) { for (int y = -4; y <= 4; y++) { float w = exp(-float(x * x + y * y) / 8.0); sum += w * texture2D(inputImageTexture, uv + vec2(float(x), float(y)) * texel * blurSize); wsum += w; } } return sum / wsum;"));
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
        // Math.max(1, ...) guards a zero size against division by zero. A width of 1080 gives a
        // step of 1/1080 in 0..1 texture space per pixel.
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
    }

    /** Spread of the samples in pixels. */
    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
        setFloat(blurSizeLocation, blurSize);
    }
}

/*
 * Scales each channel's distance from 0.5 and leaves alpha as it is. Example: contrast 2 turns 0.7
 * into 0.9 and 0.2 into -0.1. The stored value is sent again in onInitialized, once onInit has
 * found the uniform.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales each channel's distance from mid grey by contrast (0..4, 1 = unchanged).
 */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;
    private int contrastLocation;

    public GPUImageContrastFilter() {
        this(1.2f);
    }

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float contrast;", "return vec4((color.rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);"));
        this.contrast = contrast;
    }

    @Override
    protected void onInit() {
        super.onInit();
        contrastLocation = uniform("contrast");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }
}

/*
 * Scales each channel by 2^exposure and leaves alpha as it is. Example: exposure 1 turns 0.3 into
 * 0.6, and -1 turns it into 0.15. The stored value is sent again in onInitialized, after onInit
 * has looked up the uniform location.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Multiplies the color by 2^exposure (-10..10, 0 = unchanged).
 */
public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;
    private int exposureLocation;

    public GPUImageExposureFilter() {
        this(0.0f);
    }

    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float exposure;", "return vec4(color.rgb * pow(2.0, exposure), color.a);"));
        this.exposure = exposure;
    }

    @Override
    protected void onInit() {
        super.onInit();
        exposureLocation = uniform("exposure");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, exposure);
    }
}

/*
 * Mixes each pixel between its luminance and its own colour, using weights 0.2125, 0.7154 and
 * 0.0721. Saturation 0 gives grey, and 2 doubles each channel's distance from the luminance. The
 * stored value is sent again in onInitialized, once onInit has found the uniform.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Moves the color toward (0) or away from (2) its luminance; 1 = unchanged.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;
    private int saturationLocation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float saturation;", "float l = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721)); return vec4(mix(vec3(l), color.rgb, saturation), color.a);"));
        this.saturation = saturation;
    }

    @Override
    protected void onInit() {
        super.onInit();
        saturationLocation = uniform("saturation");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }
}

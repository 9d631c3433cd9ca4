/*
 * Adds one value to the red, green and blue channels and leaves alpha as it is. Example:
 * brightness 0.2 turns 0.5 into 0.7. The value is kept in a field and sent again in onInitialized,
 * because the uniform location exists only after onInit.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness (-1..1) to every channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float brightness;
    private int brightnessLocation;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float brightness;", "return vec4(color.rgb + vec3(brightness), color.a);"));
        this.brightness = brightness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        brightnessLocation = uniform("brightness");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }
}

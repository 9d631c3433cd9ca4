/*
 * Adjusts warmth and tint in a fragment shader. The shader adds half the tint to green, then
 * blends the colour toward a luminance overlay against a fixed warm tone, weighted by the
 * temperature uniform. The constructor only stores the kelvin and tint values. onInit looks up the
 * two uniform locations, and onInitialized replays both values through the setters, which queue
 * the uniform writes for the next draw.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Warms or cools the image by a colour temperature in kelvin (5000 = unchanged) and a tint.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature;
    private float tint;
    private int temperatureLocation;
    private int tintLocation;

    public GPUImageWhiteBalanceFilter() {
        this(5000.0f, 0.0f);
    }

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float temperature;\nuniform float tint;",
                "vec3 warm = vec3(0.93, 0.54, 0.0);"
                        + " vec3 c = color.rgb; c.g += tint * 0.5;"
                        + " float l = dot(c, vec3(0.299, 0.587, 0.114));"
                        + " vec3 overlay = l < 0.5 ? 2.0 * l * warm : 1.0 - 2.0 * (1.0 - l) * (1.0 - warm);"
                        + " return vec4(mix(c, overlay, temperature), color.a);"));
        this.temperature = temperature;
        this.tint = tint;
    }

    @Override
    protected void onInit() {
        super.onInit();
        temperatureLocation = uniform("temperature");
        tintLocation = uniform("tint");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setTemperature(temperature);
        setTint(tint);
    }

    /** Kelvin; below 5000 cools, above warms. */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        // Below 5000 the slope is steeper and the factor turns negative. For example, 4000 K gives
        // 0.0004 * -1000 = -0.4 (cooling), 6000 K gives 0.00006 * 1000 = 0.06, and 5000 K gives 0,
        // so mix() leaves the colour unchanged.
        float t = temperature < 5000 ? 0.0004f * (temperature - 5000) : 0.00006f * (temperature - 5000);
        setFloat(temperatureLocation, t);
    }

    public void setTint(float tint) {
        this.tint = tint;
        // Scaled to hundredths so that a tint of 100 sends 1.0 to the shader, which adds 0.5 to
        // green.
        setFloat(tintLocation, tint / 100f);
    }
}

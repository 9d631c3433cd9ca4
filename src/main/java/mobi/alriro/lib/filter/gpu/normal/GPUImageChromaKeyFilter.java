/*
 * Keys out one colour by comparing chroma: the shader turns the key colour and each pixel into Cr
 * and Cb, and smoothstep over their distance gives a factor running from 0 inside
 * thresholdSensitivity to 1 beyond thresholdSensitivity + smoothing. The whole colour, alpha
 * included, is multiplied by that factor. The three settings are kept in fields and pushed to
 * their uniforms by the setters and again in onInitialized.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Makes one colour (green screen) transparent: pixels whose chroma is within the threshold of it
 * fade out, with a soft edge of the smoothing width.
 */
public class GPUImageChromaKeyFilter extends GPUImageFilter {

    private float thresholdSensitivity = 0.4f;
    private float smoothing = 0.1f;
    private float[] colorToReplace = {0.0f, 1.0f, 0.0f};
    private int thresholdLocation;
    private int smoothingLocation;
    private int colorLocation;

    public GPUImageChromaKeyFilter() {
        // For the default green key, maskCr is about -0.418 and maskCb about -0.331. A pure green
        // pixel has distance 0 and becomes fully transparent, while white (Cr = Cb = 0) lies about
        // 0.534 away, past 0.4 + 0.1, and is kept.
        super(NO_FILTER_VERTEX_SHADER, colorShader(
                "uniform float thresholdSensitivity;\nuniform float smoothing;\nuniform vec3 colorToReplace;",
                "float maskY = 0.2989 * colorToReplace.r + 0.5866 * colorToReplace.g + 0.1145 * colorToReplace.b;"
                        + " float maskCr = 0.7132 * (colorToReplace.r - maskY);"
                        + " float maskCb = 0.5647 * (colorToReplace.b - maskY);"
                        + " float Y = 0.2989 * color.r + 0.5866 * color.g + 0.1145 * color.b;"
                        + " float Cr = 0.7132 * (color.r - Y);"
                        + " float Cb = 0.5647 * (color.b - Y);"
                        + " float a = smoothstep(thresholdSensitivity, thresholdSensitivity + smoothing, distance(vec2(Cr, Cb), vec2(maskCr, maskCb)));"
                        + " return color * a;"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        thresholdLocation = uniform("thresholdSensitivity");
        smoothingLocation = uniform("smoothing");
        colorLocation = uniform("colorToReplace");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setThresholdSensitivity(thresholdSensitivity);
        setSmoothing(smoothing);
        setColorToReplace(colorToReplace[0], colorToReplace[1], colorToReplace[2]);
    }

    public void setThresholdSensitivity(float thresholdSensitivity) {
        this.thresholdSensitivity = thresholdSensitivity;
        setFloat(thresholdLocation, thresholdSensitivity);
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
        setFloat(smoothingLocation, smoothing);
    }

    /** The key colour, channels 0..1. */
    public void setColorToReplace(float red, float green, float blue) {
        // Kept in the field so onInitialized can send the same key again.
        colorToReplace = new float[]{red, green, blue};
        setFloatVec3(colorLocation, colorToReplace);
    }
}

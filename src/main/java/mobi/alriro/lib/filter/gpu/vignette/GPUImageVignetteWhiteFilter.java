/*
 * Mixes toward white by the uv distance from the centre, with smoothstep running from
 * vignetteStart to 0.75; vignetteStart is sent on init and on each set.
 */
package mobi.alriro.lib.filter.gpu.vignette;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Whitens the corners: full color inside vignetteStart from the centre, white at 0.75.
 */
public class GPUImageVignetteWhiteFilter extends GPUImageFilter {

    private float vignetteStart;
    private int vignetteStartLocation;

    public GPUImageVignetteWhiteFilter() {
        this(0.3f);
    }

    public GPUImageVignetteWhiteFilter(float vignetteStart) {
        // With start 0.3, a corner about 0.707 out gets p of roughly 0.97, so it turns nearly but
        // not fully white, and alpha is kept.
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float vignetteStart;", "float d = distance(uv, vec2(0.5)); float p = smoothstep(vignetteStart, 0.75, d); return vec4(mix(color.rgb, vec3(1.0), p), color.a);"));
        this.vignetteStart = vignetteStart;
    }

    @Override
    protected void onInit() {
        super.onInit();
        vignetteStartLocation = uniform("vignetteStart");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setVignetteStart(vignetteStart);
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
        setFloat(vignetteStartLocation, vignetteStart);
    }
}

package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A video effect written as a colour body that may read the play time (uniform time, seconds) and
 * the frame size (uniform texel, uniform height).
 */
public class GPUImageTimeEffectFilter extends GPUImageFilter implements FilterTimeChangeListener, FilterHeightChangeListener {

    private int timeLocation;
    private int heightLocation;
    private int texelLocation;

    public GPUImageTimeEffectFilter(String body) {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform float time;\nuniform float height;\nuniform vec2 texel;", body));
    }

    @Override
    protected void onInit() {
        super.onInit();
        timeLocation = uniform("time");
        heightLocation = uniform("height");
        texelLocation = uniform("texel");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(texelLocation, new float[]{1.0f / Math.max(1, width), 1.0f / Math.max(1, height)});
        setHeight(height);
    }

    @Override
    public void setTime(long time) {
        setFloat(timeLocation, time / 1000f);
    }

    @Override
    public void setHeight(int height) {
        setFloat(heightLocation, height);
    }
}

package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Twists the image around the touch point, strongest at the centre.
 */
public class GPUImageSwirlFilter extends GPUImageFilter {

    private PointF center = new PointF(0.5f, 0.5f);
    private int flip;
    private float radius = 0.35f;
    private float angle = 1.0f;
    private int centerLocation;
    private int radiusLocation;
    private int angleLocation;

    public GPUImageSwirlFilter() {
        super(NO_FILTER_VERTEX_SHADER, colorShader("uniform vec2 center;\nuniform float radius;\nuniform float angle;", "vec2 d = uv - center; float dist = length(d); if (dist < radius) { float p = (radius - dist) / radius; float th = p * p * angle * 8.0; float s = sin(th); float c = cos(th); d = vec2(dot(d, vec2(c, -s)), dot(d, vec2(s, c))); } return texture2D(inputImageTexture, center + d);"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        centerLocation = uniform("center");
        radiusLocation = uniform("radius");
        angleLocation = uniform("angle");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setCenter(center);
        setFloat(radiusLocation, radius);
        setFloat(angleLocation, angle);
    }

    /** Centre of the effect in 0..1 texture space (touch point). */
    public void setCenter(PointF center) {
        this.center = center;
        // the texture's y runs the other way when the frame is drawn flipped
        float y = flip != 0 ? 1.0f - center.y : center.y;
        setPoint(centerLocation, new PointF(center.x, y));
    }

    /** Non-zero when the frame is drawn upside down. */
    public void setFlip(int flip) {
        this.flip = flip;
        setCenter(center);
    }
}

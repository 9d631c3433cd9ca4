package biz.renvania.ffplayerlibx.animate;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

/**
 * One animation curve: a Path drawn in a unit box (x = fraction of the curve's time, y = 1 at the
 * bottom down to 0 at the top, as a curve editor draws it) drives one value of a material from
 * startValue to endValue between startTime and endTime. buildCurve samples the path once.
 */
public class CurveAnimator {

    // What the curve's value changes.
    public enum CurveType {
        X, Y, ROTATE, SCALE, ALPHA, FILTER_MIX, FILTER_TIME
    }

    private static final int SAMPLES = 200;

    private final Path curve;
    private final CurveType curveType;
    private long startTime;
    private long endTime;
    private float valueRange = 1f;
    private float startValue;
    private float endValue = 1f;
    private float[] rotateCentre;
    // Sampled points of the curve, x not decreasing.
    private float[] xs = new float[0];
    private float[] ys = new float[0];

    public CurveAnimator(Path curve, CurveType curveType) {
        this.curve = curve;
        this.curveType = curveType;
    }

    public CurveType getCurveType() {
        return curveType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    // Scale of the curve's height: the sampled height (0..1) is multiplied by it.
    public void setValueRange(float valueRange) {
        this.valueRange = valueRange;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    // Centre of a rotate curve (x, y), or null to keep the crop's centre.
    public float[] getRotateCentre() {
        return rotateCentre;
    }

    public void setRotateCentre(float[] rotateCentre) {
        this.rotateCentre = rotateCentre;
    }

    /**
     * Samples the first contour of the path. The part where x runs back (the closing line of a
     * closed path) is left out, so each x has one value.
     */
    public void buildCurve() {
        List<float[]> points = new ArrayList<>();
        if (curve != null) {
            PathMeasure measure = new PathMeasure(curve, false);
            float length = measure.getLength();
            float[] pos = new float[2];
            float lastX = -Float.MAX_VALUE;
            for (int i = 0; i <= SAMPLES && length > 0; i++) {
                if (!measure.getPosTan(length * i / SAMPLES, pos, null)) break;
                if (pos[0] < lastX - 1e-4f) break;
                lastX = Math.max(lastX, pos[0]);
                points.add(new float[]{pos[0], pos[1]});
            }
        }
        xs = new float[points.size()];
        ys = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            xs[i] = points.get(i)[0];
            ys[i] = points.get(i)[1];
        }
    }

    /**
     * The curve's height (0 at the bottom of the box, 1 at the top, times valueRange) at a fraction
     * of its time; before the first sample the first one holds, after the last the last one.
     */
    public float getCurveValue(float fraction) {
        int n = xs.length;
        if (n == 0) return fraction * valueRange;
        float y;
        if (fraction <= xs[0]) {
            y = ys[0];
        } else if (fraction >= xs[n - 1]) {
            y = ys[n - 1];
        } else {
            int i = 1;
            while (i < n - 1 && xs[i] < fraction) i++;
            float dx = xs[i] - xs[i - 1];
            float t = dx <= 0 ? 1f : (fraction - xs[i - 1]) / dx;
            y = ys[i - 1] + (ys[i] - ys[i - 1]) * t;
        }
        return (1f - y) * valueRange;
    }

    /**
     * The value at a time (ms, same base as start/end): startValue plus the curve's height share of
     * the way to endValue.
     */
    public float getValue(long time) {
        long duration = endTime - startTime;
        float fraction = duration <= 0 ? 1f : (float) (time - startTime) / duration;
        fraction = Math.max(0f, Math.min(1f, fraction));
        return startValue + getCurveValue(fraction) * (endValue - startValue);
    }
}

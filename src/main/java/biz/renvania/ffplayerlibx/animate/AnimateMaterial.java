package biz.renvania.ffplayerlibx.animate;

import android.graphics.Path;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * An animation added to a material (as one of its materials): curves that move, scale, rotate or
 * fade the parent over the animation's time, applied through a strategy (the parent's transform,
 * or a crop of its texture). Materials it holds (a transition filter) take the curves too.
 * Animations are rebuilt by the template builders, so they are not kept in mementos.
 */
public class AnimateMaterial extends MaterialGroup {

    // Where in the parent's time the animation plays.
    public enum AnimationType {
        IN
    }

    private List<CurveAnimator> curveAnimators;
    private AnimationType animationType = AnimationType.IN;
    private AnimatedStrategy strategy;

    public AnimateMaterial() {
        super();
    }

    @Override
    protected void onIniMaterial() {
    }

    public List<CurveAnimator> getCurveAnimators() {
        if (curveAnimators == null) curveAnimators = new ArrayList<>();
        return curveAnimators;
    }

    public void addCurveAnimator(CurveAnimator curveAnimator) {
        if (curveAnimator != null) getCurveAnimators().add(curveAnimator);
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    // The strategy the curves go through; the transform one unless a crop animation was loaded.
    public AnimatedStrategy getStrategy() {
        if (strategy == null) strategy = new TransStrategy(this);
        return strategy;
    }

    /**
     * Loads the curves of an animation from an asset (JSON: "strategy" "trans" or "crop",
     * "duration" ms, "curves": [{"type": CurveType name, "points": [[x, y], ...] in the unit box,
     * "start"/"end" values, "range", optional "centre": [x, y]}]). A missing or broken asset
     * leaves the animation without curves. Returns this animation, to be added to a material.
     */
    public AnimateMaterial buildAnimateFromPath(AnimationType type, String assetPath) {
        setAnimationType(type);
        try (InputStream in = AppContext.context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            strategy = "crop".equals(json.optString("strategy")) ? new CropStrategy(this) : new TransStrategy(this);
            long duration = json.optLong("duration", 1000);
            JSONArray curves = json.optJSONArray("curves");
            for (int i = 0; curves != null && i < curves.length(); i++) {
                JSONObject c = curves.getJSONObject(i);
                JSONArray pts = c.getJSONArray("points");
                Path path = new Path();
                for (int k = 0; k < pts.length(); k++) {
                    JSONArray p = pts.getJSONArray(k);
                    float x = (float) p.getDouble(0), y = (float) p.getDouble(1);
                    if (k == 0) path.moveTo(x, y);
                    else path.lineTo(x, y);
                }
                CurveAnimator curve = new CurveAnimator(path, CurveAnimator.CurveType.valueOf(c.getString("type")));
                curve.setStartTime(0);
                curve.setEndTime(duration);
                curve.setValueRange((float) c.optDouble("range", 1));
                curve.buildCurve();
                curve.setStartValue((float) c.optDouble("start", 0));
                curve.setEndValue((float) c.optDouble("end", 1));
                JSONArray centre = c.optJSONArray("centre");
                if (centre != null && centre.length() == 2) {
                    curve.setRotateCentre(new float[]{(float) centre.getDouble(0), (float) centre.getDouble(1)});
                }
                addCurveAnimator(curve);
            }
            setEndTime(getStartTime() + duration);
        } catch (Exception e) {
            Log.w("AnimateMaterial", "no animation at " + assetPath + ": " + e);
        }
        return this;
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        getStrategy().update(playTime.getTimestamp() - getStartTime());
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onAnimationMaterial(this);
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        AnimateMaterial copy = new AnimateMaterial();
        copy.animationType = animationType;
        for (CurveAnimator c : getCurveAnimators()) copy.addCurveAnimator(c);
        if (strategy instanceof CropStrategy) copy.strategy = new CropStrategy(copy);
        return copy;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return null;
    }
}

package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.Gravity;

import org.json.JSONException;
import org.json.JSONObject;

import parser.PathParser;

/**
 * One shape of a shaped cell (heart, star ...): its outline from the template's SVG, scaled to
 * screen pixels, and where in the cell it sits (gravity).
 */
public class ShapeMaskHolder {

    private Path shapePath;
    private int shapeGravity = Gravity.CENTER;
    // How the shape space fits the outline (set by the shape picker); kept with the shape.
    private int mode;
    // The shape's source as create() got it (SVG path data, or the path of a template's SVG file),
    // with its bounds and size: a shape space saves these in drafts and rebuilds the shape from them.
    private String pathString;
    private String pathType;
    private float left, top, width, height;
    private int size;

    /**
     * A holder for a shape picked in the editor: pathString (SVG path data) with the bounds
     * left/top/width/height, moved to the origin and scaled so its longer side is size units.
     */
    public static ShapeMaskHolder create(Context context, String pathString, String pathType,
                                         float left, float top, float width, float height, int size) {
        Path path = new PathParser().parse(pathString);
        path.offset(-left, -top);
        float longer = Math.max(width, height);
        ShapeMaskHolder holder = new ShapeMaskHolder();
        holder.iniPathRecord(path, longer > 0 ? size / longer : 1f);
        holder.pathString = pathString;
        holder.pathType = pathType;
        holder.left = left;
        holder.top = top;
        holder.width = width;
        holder.height = height;
        holder.size = size;
        return holder;
    }

    /** The shape's source string (a template's SVG file path for poster shapes). */
    public String getFilePath() {
        return pathString;
    }

    /** The shape as a JSON mask record (source, bounds, size, mode, gravity) for drafts. */
    public String toMaskJson() {
        try {
            return new JSONObject().put("pathString", pathString).put("pathType", pathType)
                    .put("left", left).put("top", top).put("width", width).put("height", height)
                    .put("size", size).put("mode", mode).put("gravity", shapeGravity).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** A holder rebuilt from a toMaskJson record; null when the record can't be read. */
    public static ShapeMaskHolder fromMaskJson(Context context, String maskJson) {
        try {
            JSONObject o = new JSONObject(maskJson);
            ShapeMaskHolder holder = create(context, o.getString("pathString"), o.optString("pathType"),
                    (float) o.optDouble("left"), (float) o.optDouble("top"),
                    (float) o.optDouble("width"), (float) o.optDouble("height"), o.optInt("size", 2000));
            holder.setMode(o.optInt("mode"));
            holder.setShapeGravity(o.optInt("gravity", Gravity.CENTER));
            return holder;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The names the layout builders and the mask layer use. */
    public void setPath(Path path, float scale) {
        iniPathRecord(path, scale);
    }

    public Path getPath() {
        return getShapePath();
    }

    public void setGravity(int gravity) {
        setShapeGravity(gravity);
    }

    public int getGravity() {
        return getShapeGravity();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Keeps the outline scaled by scale (screen pixels per template unit). */
    public void iniPathRecord(Path path, float scale) {
        shapePath = new Path();
        if (path != null) {
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            path.transform(m, shapePath);
        }
    }

    public Path getShapePath() {
        return shapePath;
    }

    public void setShapeGravity(int shapeGravity) {
        this.shapeGravity = shapeGravity;
    }

    public int getShapeGravity() {
        return shapeGravity;
    }
}

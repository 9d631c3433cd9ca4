package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.Gravity;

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
        return holder;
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

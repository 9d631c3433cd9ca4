package mobi.alriro.lib.collage.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.Gravity;

/**
 * One shape of a shaped cell (heart, star ...): its outline from the template's SVG, scaled to
 * screen pixels, and where in the cell it sits (gravity).
 */
public class ShapeMaskHolder {

    private Path shapePath;
    private int shapeGravity = Gravity.CENTER;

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

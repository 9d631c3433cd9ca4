/*
 * Cuts the space to a list of shape outlines. setShapes, or a restored memento, fills the list.
 * onUpdateMaterialShape fits each outline into the interior box and merges them all into
 * shapePath. That one path is then used for drawing, for the style outline and for selection.
 * Mementos store each shape as its mask JSON.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
import android.view.Gravity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ShapeSpaceStyleMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

/**
 * A collage space cut to picked shapes (heart, star, a poster's SVG shape ...): each shape's outline
 * is fitted into the space, keeping its proportions, at the shape's gravity. It moves and scales
 * like a rectangular space.
 */
public class ShapeSpace extends RectSpace {

    private List<ShapeMaskHolder> shapes = new ArrayList<>();
    // The shapes' outlines in the space's interior units
    private final Path shapePath = new Path();

    public List<ShapeMaskHolder> getShapes() {
        return shapes;
    }

    /** Replaces the shapes and redraws the space. */
    public void setShapes(List<ShapeMaskHolder> shapes) {
        // The list is copied, so later changes to the caller's list do not reach this space; null
        // gives an empty list.
        this.shapes = shapes == null ? new ArrayList<>() : new ArrayList<>(shapes);
        if (spaceMaterial != null) {
            updateMaterialShape();
        }
    }

    @Override
    public void onUpdateMaterialShape() {
        shapePath.reset();
        // The box is the interior inset by blurRadius on every side, with each edge truncated to
        // whole pixels.
        Rect box = new Rect((int) blurRadius, (int) blurRadius,
                (int) (spaceMaterial.getInteriorWidth() - blurRadius), (int) (spaceMaterial.getInteriorHeight() - blurRadius));
        for (ShapeMaskHolder shape : shapes) {
            Path outline = shape.getShapePath();
            if (outline == null) {
                continue;
            }
            RectF bounds = new RectF();
            outline.computeBounds(bounds, true);
            // An outline with zero width or height is skipped, since the scale below divides by
            // both.
            if (bounds.width() <= 0 || bounds.height() <= 0) {
                continue;
            }
            // Fit inside the box, proportions kept, then place by the shape's gravity.
            float scale = Math.min(box.width() / bounds.width(), box.height() / bounds.height());
            Rect placed = new Rect();
            Gravity.apply(shape.getShapeGravity(), (int) (bounds.width() * scale), (int) (bounds.height() * scale), box, placed);
            // The order matters: the bounds' corner is first moved to the origin, then scaled,
            // then moved to the corner Gravity chose.
            Matrix matrix = new Matrix();
            matrix.setTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            matrix.postTranslate(placed.left, placed.top);
            // The holder's outline is transformed on a copy, so it keeps its own coordinates for
            // the next rebuild.
            Path p = new Path(outline);
            p.transform(matrix);
            // All outlines go into one path, so a single clip and padding draw covers every shape.
            shapePath.addPath(p);
        }
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        canvas.drawPath(shapePath, clipPaint);
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawPath(shapePath, paddingPaint);
        }
    }

    @Override
    public Path getStylePath() {
        return shapePath;
    }

    @Override
    public Path getSelectPath() {
        return shapePath;
    }

    @Override
    public SpaceStyle onClone() {
        ShapeSpace clone = new ShapeSpace();
        // The clone gets its own list, but it holds the same ShapeMaskHolder objects.
        clone.shapes = new ArrayList<>(shapes);
        return clone;
    }

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        ShapeSpaceStyleMeo meo = new ShapeSpaceStyleMeo();
        List<String> masks = new ArrayList<>();
        for (ShapeMaskHolder shape : shapes) {
            masks.add(shape.toMaskJson());
        }
        meo.setShapesMaskList(masks);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof ShapeSpaceStyleMeo) {
            List<ShapeMaskHolder> restored = new ArrayList<>();
            List<String> masks = ((ShapeSpaceStyleMeo) memento).getShapesMaskList();
            if (masks != null) {
                for (String mask : masks) {
                    // Null entries and masks that fromMaskJson cannot turn into a shape are
                    // dropped.
                    ShapeMaskHolder shape = mask == null ? null : ShapeMaskHolder.fromMaskJson(AppContext.context, mask);
                    if (shape != null) {
                        restored.add(shape);
                    }
                }
            }
            // The shapes are replaced without a redraw; shapePath keeps its old outline until
            // onUpdateMaterialShape runs again.
            shapes = restored;
        }
    }
}

package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
<<<<<<< HEAD
import android.graphics.Matrix;
import android.graphics.Path;
=======
import android.view.Gravity;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
>>>>>>> main
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ShapeSpaceStyleMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContext;
<<<<<<< HEAD
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

/**
 * A collage space cut to a shape (heart, star ... picked in the shape bar or given by a template):
 * the shapes' outlines, kept in their own proportions, are fitted into the middle of the space
 * (inside its padding and blur) and clip its content. The space keeps its place as a rect.
 */
public class ShapeSpace extends SpaceStyle {

    private List<ShapeMaskHolder> shapes = new ArrayList<>();
    // The fitted outlines in the space's interior units, used to clip, outline and select
    private final Path stylePath = new Path();
=======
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
>>>>>>> main

    public List<ShapeMaskHolder> getShapes() {
        return shapes;
    }

<<<<<<< HEAD
=======
    /** Replaces the shapes and redraws the space. */
>>>>>>> main
    public void setShapes(List<ShapeMaskHolder> shapes) {
        this.shapes = shapes == null ? new ArrayList<>() : new ArrayList<>(shapes);
        if (spaceMaterial != null) {
            updateMaterialShape();
        }
    }

    @Override
    public void onUpdateMaterialShape() {
<<<<<<< HEAD
        stylePath.reset();
        for (ShapeMaskHolder shape : shapes) {
            if (shape != null && shape.getShapePath() != null) {
                stylePath.addPath(shape.getShapePath());
            }
        }
        RectF bounds = new RectF();
        stylePath.computeBounds(bounds, true);
        float inset = blurRadius + (layoutMaterial == null ? 0 : layoutMaterial.getSpacePadding());
        RectF target = new RectF(inset, inset, spaceMaterial.getInteriorWidth() - inset,
                spaceMaterial.getInteriorHeight() - inset);
        if (bounds.width() > 0 && bounds.height() > 0 && target.width() > 0 && target.height() > 0) {
            // CENTER keeps the outline's proportions, in the middle of the space.
            Matrix matrix = new Matrix();
            matrix.setRectToRect(bounds, target, Matrix.ScaleToFit.CENTER);
            stylePath.transform(matrix);
        }
        pushFrame();
=======
        shapePath.reset();
        Rect box = new Rect((int) blurRadius, (int) blurRadius,
                (int) (spaceMaterial.getInteriorWidth() - blurRadius), (int) (spaceMaterial.getInteriorHeight() - blurRadius));
        for (ShapeMaskHolder shape : shapes) {
            Path outline = shape.getShapePath();
            if (outline == null) {
                continue;
            }
            RectF bounds = new RectF();
            outline.computeBounds(bounds, true);
            if (bounds.width() <= 0 || bounds.height() <= 0) {
                continue;
            }
            // Fit inside the box, proportions kept, then place by the shape's gravity.
            float scale = Math.min(box.width() / bounds.width(), box.height() / bounds.height());
            Rect placed = new Rect();
            Gravity.apply(shape.getShapeGravity(), (int) (bounds.width() * scale), (int) (bounds.height() * scale), box, placed);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            matrix.postTranslate(placed.left, placed.top);
            Path p = new Path(outline);
            p.transform(matrix);
            shapePath.addPath(p);
        }
>>>>>>> main
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
<<<<<<< HEAD
        canvas.drawPath(stylePath, clipPaint);
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawPath(stylePath, paddingPaint);
=======
        canvas.drawPath(shapePath, clipPaint);
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawPath(shapePath, paddingPaint);
>>>>>>> main
        }
    }

    @Override
<<<<<<< HEAD
    public boolean isClipSpace() {
        return true;
    }

    @Override
    public Path getStylePath() {
        return stylePath;
=======
    public Path getStylePath() {
        return shapePath;
>>>>>>> main
    }

    @Override
    public Path getSelectPath() {
<<<<<<< HEAD
        return stylePath;
    }

    @Override
    public boolean contains(float x, float y) {
        return layoutLocation.contains(x, y);
    }

    @Override
    public float centreDistance(LayoutBase layout) {
        return 0;
    }

    @Override
    public void scalingToXY(float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        RectF rectF = new RectF(layoutLocation);
        matrix.mapRect(rectF);
        setLocationRect(rectF);
    }

    @Override
    public void changeLeftMobile(float mobile) {
        layoutLocation.left += mobile;
        updateMaterialShape();
    }

    @Override
    public void changeRightMobile(float mobile) {
        layoutLocation.right += mobile;
        updateMaterialShape();
    }

    @Override
    public void changeTopMobile(float mobile) {
        layoutLocation.top += mobile;
        updateMaterialShape();
    }

    @Override
    public void changeBottomMobile(float mobile) {
        layoutLocation.bottom += mobile;
        updateMaterialShape();
    }

    // A shaped space stands alone: it is never split.
    @Override
    public void addLeftLayout(LayoutBase box) {
    }

    @Override
    public void addRightLayout(LayoutBase box) {
    }

    @Override
    public void addTopLayout(LayoutBase box) {
    }

    @Override
    public void addBottomLayout(LayoutBase box) {
=======
        return shapePath;
>>>>>>> main
    }

    @Override
    public SpaceStyle onClone() {
        ShapeSpace clone = new ShapeSpace();
        clone.shapes = new ArrayList<>(shapes);
        return clone;
    }

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        ShapeSpaceStyleMeo meo = new ShapeSpaceStyleMeo();
        List<String> masks = new ArrayList<>();
        for (ShapeMaskHolder shape : shapes) {
<<<<<<< HEAD
            masks.add(shape.toJson());
=======
            masks.add(shape.toMaskJson());
>>>>>>> main
        }
        meo.setShapesMaskList(masks);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
<<<<<<< HEAD
        if (memento instanceof ShapeSpaceStyleMeo) {
            List<ShapeMaskHolder> list = new ArrayList<>();
            List<String> masks = ((ShapeSpaceStyleMeo) memento).getShapesMaskList();
            if (masks != null) {
                for (String json : masks) {
                    try {
                        list.add(ShapeMaskHolder.fromJson(AppContext.context, json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            shapes = list;
        }
        super.restoreFromMemento(memento);
=======
        super.restoreFromMemento(memento);
        if (memento instanceof ShapeSpaceStyleMeo) {
            List<ShapeMaskHolder> restored = new ArrayList<>();
            List<String> masks = ((ShapeSpaceStyleMeo) memento).getShapesMaskList();
            if (masks != null) {
                for (String mask : masks) {
                    ShapeMaskHolder shape = mask == null ? null : ShapeMaskHolder.fromMaskJson(AppContext.context, mask);
                    if (shape != null) {
                        restored.add(shape);
                    }
                }
            }
            shapes = restored;
        }
>>>>>>> main
    }
}

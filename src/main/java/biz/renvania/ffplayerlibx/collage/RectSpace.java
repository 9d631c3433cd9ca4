package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.RectSpaceStyleMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.collage.core.LayoutBase;

/**
 * A rectangular collage space (the cells of grid layouts), with rounded corners from the layout,
 * or drawn as an ellipse when circular. Its edges move with the control bars beside it.
 */
public class RectSpace extends SpaceStyle {

    private boolean circular;
    // The outline in the space's interior units
    private final Path stylePath = new Path();

    public boolean isCircular() {
        return circular;
    }

    /** Switches between rectangle and ellipse and redraws. */
    public void setCircular(boolean circular) {
        this.circular = circular;
        if (spaceMaterial != null) {
            updateMaterialShape();
        }
    }

    @Override
    public void onUpdateMaterialShape() {
        stylePath.reset();
        float w = spaceMaterial.getInteriorWidth();
        float h = spaceMaterial.getInteriorHeight();
        RectF rect = new RectF(blurRadius, blurRadius, w - blurRadius, h - blurRadius);
        if (circular) {
            stylePath.addOval(rect, Path.Direction.CCW);
        } else {
            // The layout round (roundScale of 2000) in interior units
            float scale = layoutLocation.width() > 0 ? w / layoutLocation.width() : 1;
            float radius = roundScale * 2000 * scale;
            stylePath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        }
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        canvas.drawPath(stylePath, clipPaint);
        if (layoutMaterial != null && layoutMaterial.getSpacePadding() != 0) {
            canvas.drawPath(stylePath, paddingPaint);
        }
    }

    @Override
    public boolean isClipSpace() {
        return true;
    }

    @Override
    public Path getStylePath() {
        return stylePath;
    }

    @Override
    public Path getSelectPath() {
        return stylePath;
    }

    @Override
    public boolean contains(float x, float y) {
        return layoutLocation.contains(x, y);
    }

    @Override
    public float centreDistance(LayoutBase layout) {
        RectF other = new RectF();
        layout.getLocationRect(other);
        return (float) Math.hypot(layoutLocation.centerX() - other.centerX(), layoutLocation.centerY() - other.centerY());
    }

    /** The layout scaled about its origin: the rect scales with it. */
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

    @Override
    public void addLeftLayout(LayoutBase box) {
        // the control bars hold the neighbours and move the edges
    }

    @Override
    public void addRightLayout(LayoutBase box) {
        // the control bars hold the neighbours and move the edges
    }

    @Override
    public void addTopLayout(LayoutBase box) {
        // the control bars hold the neighbours and move the edges
    }

    @Override
    public void addBottomLayout(LayoutBase box) {
        // the control bars hold the neighbours and move the edges
    }

    @Override
    public SpaceStyle onClone() {
        RectSpace clone = new RectSpace();
        clone.circular = circular;
        return clone;
    }

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        RectSpaceStyleMeo meo = new RectSpaceStyleMeo();
        meo.setCircular(circular);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof RectSpaceStyleMeo) {
            circular = ((RectSpaceStyleMeo) memento).isCircular();
        }
    }
}

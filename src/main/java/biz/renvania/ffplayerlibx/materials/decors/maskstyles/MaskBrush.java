package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.graphics.Color;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MaskBrushMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.advance.GPUImageGaussianBlurFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * What a mask decor paints inside its mask. MASK only cuts the material; the other brush types
 * copy what lies under the mask and run a filter over it (blur, mosaic, colour ...), with a
 * texture transform (the brush style) that a zoom brush moves.
 */
public class MaskBrush implements ObjectOriginator, Cloneable {

    public enum BrushType {
        MASK, COLOR, ZOOM, MOSAIC, BLUR, SOLARIZE, SOBEL, X_RAY, HUE_EXCLUDE, COLOR_OVERLAY, B_W
    }

    /**
     * The brush texture's place: its size and a transform whose centre the user drags.
     */
    public static class BrushStyle {
        private final float[] size = {1000f, 1000f};
        private final Transform transform = new Transform();

        public float[] getSize() {
            return size;
        }

        public void setSize(float width, float height) {
            size[0] = width;
            size[1] = height;
        }

        // Moves the centre by a part of the size (dx 0.1 = a tenth of the width).
        public void moveCenter(float dx, float dy) {
            transform.postTranslate(dx, dy);
        }

        public Transform getTransform() {
            return transform;
        }
    }

    private BrushType brushType = BrushType.MASK;
    private GPUFilterType gpuFilterType;
    private float blurRadius = 6;
    private float pixelSize = 0.01f;
    private float zoomSize = -1f;
    private boolean reverse;
    private int color = Color.WHITE;
    private float colorMix = 0f;
    private BrushStyle style = new BrushStyle();

    public BrushType getBrushType() {
        return brushType;
    }

    public void setBrushType(BrushType brushType) {
        this.brushType = brushType;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public BrushStyle getStyle() {
        return style;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    // The mask is inverted when the brush paints outside it.
    public boolean isInvert() {
        return reverse;
    }

    // The filter a brush type runs when none was chosen.
    private GPUFilterType filterTypeOf(BrushType type) {
        switch (type) {
            case BLUR: return GPUFilterType.GAUSSIAN_BLUR;
            case MOSAIC: return GPUFilterType.PIXELATION;
            case SOLARIZE: return GPUFilterType.SOLARIZE;
            case SOBEL: return GPUFilterType.SOBEL_EDGE_DETECTION;
            case B_W: return GPUFilterType.GRAYSCALE;
            case HUE_EXCLUDE: return GPUFilterType.HUE;
            case X_RAY: return GPUFilterType.INVERT;
            case ZOOM: return GPUFilterType.ZOOM_QUICK;
            case COLOR:
            case COLOR_OVERLAY: return GPUFilterType.COLOR_MIX;
            default: return null;
        }
    }

    /**
     * Runs the brush over the copy of what lies under the mask, drawn on the given canvas. A MASK
     * brush draws nothing.
     */
    public void applyBrush(CanvasX canvas, CanvasFilter canvasFilter) {
        if (brushType == BrushType.MASK) {
            return;
        }
        GPUFilterType type = gpuFilterType != null ? gpuFilterType : filterTypeOf(brushType);
        if (type == null) {
            return;
        }
        style.setSize(canvas.getWidth(), canvas.getHeight());
        canvasFilter.setFilter(type);
        GPUImageFilter filter = canvasFilter.getNowUseFilter();
        if (filter == null) {
            return;
        }
        if (filter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) filter).setBlurSize(blurRadius);
        }
        filter.onOutputSizeChanged(canvas.getWidth(), canvas.getHeight());
        canvas.drawFilter(canvasFilter, new PaintX().setAlpha(1f));
    }

    @Override
    public MaskBrush clone() {
        MaskBrush copy = new MaskBrush();
        copy.restoreFromMemento(createMemento());
        return copy;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public MaskBrushMeo createMemento() {
        MaskBrushMeo meo = new MaskBrushMeo();
        meo.setBrushType(brushType);
        meo.setGpuFilterType(gpuFilterType);
        meo.setBlurRadius(blurRadius);
        meo.setPixelSize(pixelSize);
        meo.setZoomSize(zoomSize);
        meo.setReverse(reverse);
        meo.setColor(color);
        meo.setColorMix(colorMix);
        float[] t = new float[9], s = new float[9], r = new float[9];
        style.transform.getTransMatValues(t);
        style.transform.getScaleMatValues(s);
        style.transform.getRotateMatValues(r);
        meo.setTextureTransform(t, s, r);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MaskBrushMeo)) {
            return;
        }
        MaskBrushMeo meo = (MaskBrushMeo) memento;
        if (meo.getBrushType() != null) {
            brushType = meo.getBrushType();
        }
        gpuFilterType = meo.getGpuFilterType();
        blurRadius = meo.getBlurRadius();
        pixelSize = meo.getPixelSize();
        zoomSize = meo.getZoomSize();
        reverse = meo.isReverse();
        color = meo.getColor();
        colorMix = meo.getColorMix();
        if (meo.getTextureTransMatValues() != null) {
            style.transform.setMatValues(meo.getTextureTransMatValues(), meo.getTextureScaleMatValues(),
                    meo.getTextureRotateMatValues());
        }
    }
}

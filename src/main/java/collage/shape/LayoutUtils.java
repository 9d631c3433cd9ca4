package collage.shape;

import android.content.Context;
import android.graphics.RectF;

/**
 * Maps a collage template's grid (baseSize units across, 1000 by default) onto the pixels of the
 * area the collage is shown in. The editors set the area (setSize/initSize), then init/create the
 * shared instance for a template's width/height ratio; the builders scale every rectangle and
 * line of the template through it. Builders of thumbnails make their own instance for a size.
 */
public class LayoutUtils {

    /** Units of the template grid across its width. */
    public static float baseSize = 1000f;
    /** The largest cell size in template units: the start of a running minimum. */
    public static float minSize = 1000f;

    private static LayoutUtils instance;
    // The space the collage may take, in pixels; 0 until an editor sets it.
    private static int areaWidth;
    private static int areaHeight;

    private final int layoutWidth;
    private final int layoutHeight;

    private LayoutUtils(float ratio, int width, int height) {
        if (ratio <= 0) ratio = 1f;
        // The largest width/height of the given ratio that fits width x height.
        if (width / (float) height > ratio) {
            layoutHeight = height;
            layoutWidth = Math.round(height * ratio);
        } else {
            layoutWidth = width;
            layoutHeight = Math.round(width / ratio);
        }
    }

    /** The shared instance; null until init/create ran. */
    public static LayoutUtils getInstance() {
        return instance;
    }

    /** Sets the area (pixels) the next layout fits into. */
    public static void setSize(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }

    public static void initSize(int width, int height) {
        setSize(width, height);
    }

    /** Makes the shared instance for a template of the given width/height ratio. */
    public static LayoutUtils create(Context context, float ratio) {
        int w = areaWidth;
        int h = areaHeight;
        if (w <= 0 || h <= 0) {
            // No area set yet: a square of the screen's width.
            w = h = context.getResources().getDisplayMetrics().widthPixels;
        }
        instance = new LayoutUtils(ratio, w, h);
        return instance;
    }

    public static LayoutUtils init(Context context, float ratio) {
        return create(context, ratio);
    }

    public static LayoutUtils initArea(Context context, float ratio) {
        return create(context, ratio);
    }

    /** An instance of its own for a width x height canvas (thumbnails); the shared one stays. */
    public static LayoutUtils create(Context context, float ratio, int width, int height) {
        return new LayoutUtils(ratio, width, height);
    }

    /** Makes sure a shared instance exists (a square of the set area or of the grid). */
    public static void prepare() {
        if (instance == null) {
            int w = areaWidth > 0 ? areaWidth : (int) baseSize;
            int h = areaHeight > 0 ? areaHeight : w;
            instance = new LayoutUtils(1f, w, h);
        }
    }

    /** A position of a newWidth-wide output for one of an originWidth-wide layout. */
    public static float mapOffset(float value, int newSize, int originSize) {
        return value * newSize / (float) originSize;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /** The area the layout was fitted into. */
    public int getAreaWidth() {
        return areaWidth > 0 ? areaWidth : layoutWidth;
    }

    public int getAreaHeight() {
        return areaHeight > 0 ? areaHeight : layoutHeight;
    }

    /** Template units to pixels. */
    public float scale(float value) {
        return value * layoutWidth / baseSize;
    }

    public float scaleValue(float value) {
        return scale(value);
    }

    public int toPixels(float value) {
        return Math.round(scale(value));
    }

    public int toPadding(float value) {
        return toPixels(value);
    }

    /** Pixels back to template units. */
    public float scaleMargin(float pixels) {
        return layoutWidth == 0 ? 0 : pixels * baseSize / layoutWidth;
    }

    /** Template units to pixels of a size-wide canvas. */
    public float scaleCoordinate(float value, int size) {
        return value * size / baseSize;
    }

    /** Scales the rectangle in place. */
    public void scaleRect(RectF rect, float scaleX, float scaleY) {
        rect.left *= scaleX;
        rect.right *= scaleX;
        rect.top *= scaleY;
        rect.bottom *= scaleY;
    }

    /** Corner size of a cell when the template sets none: square corners. */
    public static final float DEFAULT_ROUND_SIZE = 0f;

    /** A value measured on a from-sized canvas, on a to-sized one. */
    public static float scale(float value, int from, int to) {
        return to == 0 ? value : value * from / (float) to;
    }

    /** A view position on an output of outSize for a view of viewSize. */
    public float scaleToOutput(float value, int outSize, int viewSize) {
        return scale(value, outSize, viewSize);
    }

    /** The smallest a cell may be dragged to: a tenth of the layout's width. */
    public float getMinSize() {
        return layoutWidth / 10f;
    }

    public float scaleCenter(float value, float scale) {
        return value * scale;
    }

    public float convertPadding(float value) {
        return scale(value);
    }

    /** A corner size in template units, in pixels of the layout or of a size-wide canvas. */
    public float roundPx(float value) {
        return scale(value);
    }

    public float roundPx(float value, int size) {
        return value * size / baseSize;
    }

    public int getScreenWidth() {
        return getAreaWidth();
    }
}

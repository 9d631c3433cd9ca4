/*
 * Works out which part of a texture to sample and the four normalized texture coordinates for that
 * part. Sizes are brought by normalization into a space whose longer side is 1000.
 * resetTextureCrop chooses a region by fill type, stores its corners in vertex2ds, and divides
 * them by the texture size into glTextureVertex, in an order set by the mirror and flip flags.
 * Edits to a cropRect edge and changes to a flag recompute at once, while setFillType waits for
 * the next recompute. toGLTextureVertex hands out the array from the last recompute.
 */
package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

/**
 * 材质裁剪
 */
public class RectTextureCrop extends TextureCrop {

    private FillType fillType;

    private boolean isMirror;

    private boolean isFlip;

    protected float[] glTextureVertex;

    protected RectTextureCrop(){

    }


    /**
     * Leaves the texture size and cropRect as the base class holds them and builds the coordinates
     * from those.
     */
    public RectTextureCrop(FillType fillType) {
        this.fillType = fillType;
        resetTextureCrop();
    }

    /**
     * Each size is scaled so its longer side is 1000, e.g. 1920x1080 becomes 1000x562.5 and a
     * 1080x1920 crop becomes 562.5x1000, and cropRect starts at the origin with the normalized
     * crop size.
     */
    public RectTextureCrop(int texWidth, int texHeight, int cropWidth, int cropHeight, FillType fillType) {

        PointF texPoint = normalization(texWidth, texHeight);
        PointF cropPoint = normalization(cropWidth, cropHeight);

        this.texWidth = texPoint.x;
        this.texHeight = texPoint.y;

        this.cropWidth = cropPoint.x;
        this.cropHeight = cropPoint.y;

        cropRect.set(0, 0, this.cropWidth, this.cropHeight);

        this.fillType = fillType;

        resetTextureCrop();
    }

    @Override
    protected void resetTextureCrop() {

        // Refreshed from cropRect so that edge offsets applied through the post methods change the
        // size used below.
        this.cropWidth = cropRect.width();
        this.cropHeight = cropRect.height();

        RectF tempRect = new RectF();

        // CROP samples cropRect itself; FIT_XY samples the whole texture.
        if (fillType == FillType.CROP) {
            tempRect.set(cropRect);
        } else if (fillType == FillType.FIT_XY) {
            tempRect.set(new RectF(0, 0, texWidth, texHeight));
        } else {

            int gravityInt = getCropGravity(fillType);

            // Re-normalized so that only the crop's aspect ratio matters, not its size.
            PointF cropPoint = normalization(cropWidth, cropHeight);

            // When the texture is wider than the crop ratio, the region keeps the full texture
            // height and takes its width from the crop ratio; the else branch keeps the full
            // width. Example: a 1000x562.5 texture and a 562.5x1000 crop give rate 0.5625 and a
            // 316x562 region, which with CENTER becomes the rect (342, 0, 658, 562).
            if (texWidth / texHeight > cropPoint.x / cropPoint.y) {
                Rect old = new Rect(0, 0, (int) texWidth, (int) texHeight);
                Rect new1 = new Rect();
                float rate = texHeight / cropPoint.y;
                float width = cropPoint.x * rate;
                float height = cropPoint.y * rate;
                // Gravity.apply places the int-truncated region inside the texture bounds
                // according to the fill type's gravity.
                Gravity.apply(gravityInt, (int) width, (int) height, old, new1);
                tempRect.set(new1);
            }else {
                Rect old = new Rect(0, 0, (int) texWidth, (int) texHeight);
                Rect new1 = new Rect();
                float rate = texWidth / cropPoint.x;
                float width = cropPoint.x * rate;
                float height = cropPoint.y * rate;
                Gravity.apply(gravityInt, (int) width, (int) height, old, new1);
                tempRect.set(new1);
            }

        }

        // Corners go in the order top-left, top-right, bottom-right, bottom-left; the orderings
        // below index into this list.
        vertex2ds.clear();
        vertex2ds.add(new Vertex2d(tempRect.left, tempRect.top));
        vertex2ds.add(new Vertex2d(tempRect.right, tempRect.top));
        vertex2ds.add(new Vertex2d(tempRect.right, tempRect.bottom));
        vertex2ds.add(new Vertex2d(tempRect.left, tempRect.bottom));

        // Each branch emits four x,y pairs scaled to 0..1. The plain order is bottom-left,
        // bottom-right, top-left, top-right; mirror swaps left and right, flip swaps top and
        // bottom, and both together swap both.
        if (isFlip && isMirror) {
            glTextureVertex = new float[]{
                    vertex2ds.get(1).getX() / texWidth, vertex2ds.get(1).getY() / texHeight,
                    vertex2ds.get(0).getX() / texWidth, vertex2ds.get(0).getY() / texHeight,
                    vertex2ds.get(2).getX() / texWidth, vertex2ds.get(2).getY() / texHeight,
                    vertex2ds.get(3).getX() / texWidth, vertex2ds.get(3).getY() / texHeight,
            };
        } else if (isMirror) {
            glTextureVertex = new float[]{
                    vertex2ds.get(2).getX() / texWidth, vertex2ds.get(2).getY() / texHeight,
                    vertex2ds.get(3).getX() / texWidth, vertex2ds.get(3).getY() / texHeight,
                    vertex2ds.get(1).getX() / texWidth, vertex2ds.get(1).getY() / texHeight,
                    vertex2ds.get(0).getX() / texWidth, vertex2ds.get(0).getY() / texHeight,
            };
        } else if (isFlip) {
            glTextureVertex = new float[]{
                    vertex2ds.get(0).getX() / texWidth, vertex2ds.get(0).getY() / texHeight,
                    vertex2ds.get(1).getX() / texWidth, vertex2ds.get(1).getY() / texHeight,
                    vertex2ds.get(3).getX() / texWidth, vertex2ds.get(3).getY() / texHeight,
                    vertex2ds.get(2).getX() / texWidth, vertex2ds.get(2).getY() / texHeight,

            };
        } else {
            glTextureVertex = new float[]{
                    vertex2ds.get(3).getX() / texWidth, vertex2ds.get(3).getY() / texHeight,
                    vertex2ds.get(2).getX() / texWidth, vertex2ds.get(2).getY() / texHeight,
                    vertex2ds.get(0).getX() / texWidth, vertex2ds.get(0).getY() / texHeight,
                    vertex2ds.get(1).getX() / texWidth, vertex2ds.get(1).getY() / texHeight,
            };
        }
    }

    /**
     * Scales a size so its longer side is 1000 and keeps its aspect ratio; equal sides take the
     * else branch and give 1000x1000.
     */
    public static PointF normalization(float width, float height) {
        PointF retPoint = new PointF();
        if (width > height) {
            retPoint.set(1000, height / width * 1000);
        } else {
            retPoint.set(width / height * 1000, 1000);
        }

        return retPoint;
    }

    /**
     * Works like the method above, with newValue in place of 1000.
     */
    public static PointF normalization(float width, float height, float newValue) {
        PointF retPoint = new PointF();
        if (width > height) {
            retPoint.set(newValue, height / width * newValue);
        } else {
            retPoint.set(width / height * newValue, newValue);
        }

        return retPoint;
    }

    /**
     * Offsets are in normalized units and add up in cropRect. Under CROP the edge moves the
     * sampled region, under the fit types only the resulting aspect ratio matters, and FIT_XY
     * ignores it.
     */
    public void postLeftValue(float offset) {

        cropRect.left += offset;

        resetTextureCrop();
    }

    public void postRightValue(float offset) {

        cropRect.right += offset;

        resetTextureCrop();
    }

    public void postTopValue(float offset) {

        cropRect.top += offset;

        resetTextureCrop();
    }

    public void postBottomValue(float offset) {
        cropRect.bottom += offset;

        resetTextureCrop();
    }

    public boolean isFlip() {
        return isFlip;
    }

    public boolean isMirror() {
        return isMirror;
    }

    @Override
    public float[] toPixelVertex() {
        return new float[0];
    }

    /**
     * Recomputes only when the value changes; setMirror does the same.
     */
    public void setFlip(boolean flip) {
        if (isFlip != flip) {
            isFlip = flip;
            resetTextureCrop();
        }
    }

    public void setMirror(boolean mirror) {
        if (isMirror != mirror) {
            isMirror = mirror;
            resetTextureCrop();
        }
    }

    @Override
    public float[] toGLTextureVertex() {
        return glTextureVertex;
    }

    /**
     * Maps a fit type to an android Gravity; FIT_CENTER, CENTRE and any type not matched give
     * CENTER.
     */
    private int getCropGravity(FillType fillType) {
        // 缩放大中心
        int gravity = Gravity.CENTER;

        if (fillType == FillType.FIT_CENTER) {
            gravity = Gravity.CENTER;
        } else if (fillType == FillType.FIT_LEFT) {
            gravity = Gravity.LEFT;
        } else if (fillType == FillType.FIT_RIGHT) {
            gravity = Gravity.RIGHT;
        } else if (fillType == FillType.FIT_TOP) {
            gravity = Gravity.TOP;
        } else if (fillType == FillType.FIT_BOTTOM) {
            gravity = Gravity.BOTTOM;
        } else if (fillType == FillType.FIT_START) {
            gravity = Gravity.START;
        } else if (fillType == FillType.FIT_END) {
            gravity = Gravity.END;
        } else if (fillType == FillType.FIT_START_BOTTOM) {
            gravity = Gravity.START | Gravity.BOTTOM;
        } else if (fillType == FillType.FIT_END_BOTTOM) {
            gravity = Gravity.END | Gravity.BOTTOM;
        }

        return gravity;
    }

    /**
     * Does not recompute; the new type takes effect at the next call that runs resetTextureCrop.
     */
    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public FillType getFillType() {
        return fillType;
    }

    /**
     * Copies through the protected no-argument constructor, which skips the initial computation.
     */
    @Override
    public RectTextureCrop clone() {
        RectTextureCrop copy = new RectTextureCrop();

        copy.fillType = fillType;

        for (Vertex2d origin : vertex2ds) {
            copy.vertex2ds.add(origin.clone());
        }

        copy.cropRect = new RectF(cropRect);
        copy.cropWidth = cropWidth;
        copy.cropHeight = cropHeight;
        copy.texWidth = texWidth;
        copy.texHeight = texHeight;

        copy.isMirror = isMirror;
        copy.isFlip = isFlip;

        // Rebuilds glTextureVertex for the copy, since the field copies above do not carry it.
        copy.resetTextureCrop();

        return copy;
    }
}

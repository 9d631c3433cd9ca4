package biz.renvania.ffplayerlibx.graphics.utils;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

/**
 * Which part of a texture a material shows. Sizes are normalised so the longer side is 1000; the
 * crop rect is edited by dragging borders, and the fill type decides how the crop's aspect is
 * fitted into the texture (CROP: the rect as is, FIT_XY: the whole texture, FIT_*: the largest
 * rect of the crop's aspect placed by gravity). The result is the four texture coordinates the
 * renderer samples with (mirror and flip swap them), plus a matrix animations move the crop by.
 */
public class TextureCrop {

    protected float texWidth;
    protected float texHeight;
    protected float cropWidth;
    protected float cropHeight;
    protected RectF cropRect = new RectF();
    protected List<Vertex2d> vertex2ds = new ArrayList<>();
    private float[] textureCropMatrix = new float[16];
    private FillType fillType;
    private boolean mirror;
    private boolean flip;
    private float[] glTextureVertex;

    protected TextureCrop() {
        Matrix.setIdentityM(textureCropMatrix, 0);
    }

    // A crop of the whole 1000x1000 square.
    public TextureCrop(FillType fillType) {
        this(1000, 1000, 1000, 1000, fillType);
    }

    public TextureCrop(int texWidth, int texHeight, int cropWidth, int cropHeight, FillType fillType) {
        this();
        PointF tex = normalization(texWidth, texHeight);
        PointF crop = normalization(cropWidth, cropHeight);
        this.texWidth = tex.x;
        this.texHeight = tex.y;
        this.cropWidth = crop.x;
        this.cropHeight = crop.y;
        cropRect.set(0, 0, this.cropWidth, this.cropHeight);
        this.fillType = fillType;
        resetTextureCrop();
    }

    // Scales a size so the longer side is 1000.
    public static PointF normalization(float width, float height) {
        if (width > height) return new PointF(1000, height / width * 1000);
        return new PointF(width / height * 1000, 1000);
    }

    // Recomputes the sampled rect and the texture coordinates from the crop rect.
    protected void resetTextureCrop() {
        cropWidth = cropRect.width();
        cropHeight = cropRect.height();
        RectF r = new RectF();
        if (fillType == null || fillType == FillType.CROP) {
            r.set(cropRect);
        } else if (fillType == FillType.FIT_XY) {
            r.set(0, 0, texWidth, texHeight);
        } else if (cropWidth > 0 && cropHeight > 0 && texWidth > 0 && texHeight > 0) {
            PointF crop = normalization(cropWidth, cropHeight);
            float rate = texWidth / texHeight > crop.x / crop.y ? texHeight / crop.y : texWidth / crop.x;
            Rect out = new Rect();
            Gravity.apply(gravityOf(fillType), (int) (crop.x * rate), (int) (crop.y * rate),
                    new Rect(0, 0, (int) texWidth, (int) texHeight), out);
            r.set(out);
        }
        vertex2ds.clear();
        vertex2ds.add(new Vertex2d(r.left, r.top));
        vertex2ds.add(new Vertex2d(r.right, r.top));
        vertex2ds.add(new Vertex2d(r.right, r.bottom));
        vertex2ds.add(new Vertex2d(r.left, r.bottom));
        // Corner order of the GL quad: bottom-left, bottom-right, top-left, top-right.
        int[] order;
        if (flip && mirror) order = new int[]{1, 0, 2, 3};
        else if (mirror) order = new int[]{2, 3, 1, 0};
        else if (flip) order = new int[]{0, 1, 3, 2};
        else order = new int[]{3, 2, 0, 1};
        glTextureVertex = new float[8];
        for (int i = 0; i < 4; i++) {
            Vertex2d v = vertex2ds.get(order[i]);
            glTextureVertex[i * 2] = texWidth == 0 ? 0 : v.getX() / texWidth;
            glTextureVertex[i * 2 + 1] = texHeight == 0 ? 0 : v.getY() / texHeight;
        }
    }

    private static int gravityOf(FillType fillType) {
        switch (fillType) {
            case FIT_LEFT: return Gravity.LEFT;
            case FIT_RIGHT: return Gravity.RIGHT;
            case FIT_TOP: return Gravity.TOP;
            case FIT_BOTTOM: return Gravity.BOTTOM;
            case FIT_START: return Gravity.START;
            case FIT_END: return Gravity.END;
            case FIT_START_BOTTOM: return Gravity.START | Gravity.BOTTOM;
            case FIT_END_BOTTOM: return Gravity.END | Gravity.BOTTOM;
            default: return Gravity.CENTER;
        }
    }

    // Border drags, in normalised units, not clamped.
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

    public float getCropWidth() {
        return cropWidth;
    }

    public float getCropHeight() {
        return cropHeight;
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        resetTextureCrop();
    }

    public float getTexWidth() {
        return texWidth;
    }

    public void setTexWidth(float texWidth) {
        this.texWidth = texWidth;
        resetTextureCrop();
    }

    public float getTexHeight() {
        return texHeight;
    }

    public void setTexHeight(float texHeight) {
        this.texHeight = texHeight;
        resetTextureCrop();
    }

    // Takes effect at the next change of the crop.
    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setMirror(boolean mirror) {
        if (this.mirror != mirror) {
            this.mirror = mirror;
            resetTextureCrop();
        }
    }

    public void setFlip(boolean flip) {
        if (this.flip != flip) {
            this.flip = flip;
            resetTextureCrop();
        }
    }

    // The crop's corners in texture pixels (normalised units): left, top, right, bottom.
    public float[] toPixelVertex() {
        return vertex2ds.isEmpty() ? new float[0] : new float[]{vertex2ds.get(0).getX(), vertex2ds.get(0).getY(),
                vertex2ds.get(2).getX(), vertex2ds.get(2).getY()};
    }

    public float[] toGLTextureVertex() {
        return glTextureVertex;
    }

    // Matrix applied to the texture coordinates (identity unless an animation moves the crop).
    public float[] getTextureCropMatrix() {
        return textureCropMatrix;
    }

    public TextureCrop copy() {
        TextureCrop c = new TextureCrop();
        c.texWidth = texWidth;
        c.texHeight = texHeight;
        c.cropRect = new RectF(cropRect);
        c.fillType = fillType;
        c.mirror = mirror;
        c.flip = flip;
        System.arraycopy(textureCropMatrix, 0, c.textureCropMatrix, 0, 16);
        c.resetTextureCrop();
        return c;
    }
}

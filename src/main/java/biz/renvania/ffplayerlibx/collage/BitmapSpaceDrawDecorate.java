/*
 * Draws a bitmap aspect-fitted and centred in a space material's interior, on a surface enlarged
 * by maxBitmapDrawSize on every side. Texture names are either prefixed local paths or absolute
 * paths, and the static helpers convert and decode them. setBitmapTexture takes an already decoded
 * bitmap, while a memento restore decodes it again from the stored name. Every setter calls
 * pushFrame after changing state. Mementos keep the name and draw parameters but not the bitmap
 * itself.
 */
package biz.renvania.ffplayerlibx.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BitmapSpaceDecorateMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;

/**
 * 在空间内绘制位图。
 */
public class BitmapSpaceDrawDecorate extends SpaceDrawDecorate {

    /**
     * Marks a texture name as a local file path; toLocalTextureName adds it and
     * parseLocalTexturePath strips it off again.
     */
    public static final String LOCAL_TEXTURE_PREFIX = "local_border_texture://";

    /**
     * Margin added on each side of the interior; outSizeScale and onDrawSpace both depend on it.
     */
    private float maxBitmapDrawSize = 1500;
    private float drawScaleX = 1f;
    private float drawScaleY = 1f;
    private float drawTranslateX;
    private float drawTranslateY;
    private Bitmap bitmap;
    private String textureName;

    private final Paint bitmapPaint;

    public BitmapSpaceDrawDecorate() {
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    private RectF buildAspectFitRect(float viewWidth, float viewHeight, int bitmapWidth, int bitmapHeight) {

        // Any non-positive size falls back to filling the whole view, which also avoids dividing
        // by zero.
        if (viewWidth <= 0 || viewHeight <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0) {
            return new RectF(0, 0, viewWidth, viewHeight);
        }

        // The smaller ratio keeps the whole bitmap visible: a 200x200 bitmap in a 400x300 view
        // gets scale 1.5, a 300x300 rect, left 50 and top 0.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float dstW = bitmapWidth * scale;
        float dstH = bitmapHeight * scale;
        float left = (viewWidth - dstW) / 2f;
        float top = (viewHeight - dstH) / 2f;

        return new RectF(left, top, left + dstW, top + dstH);
    }

    public static String parseLocalTexturePath(String textureName) {
        if (TextUtils.isEmpty(textureName)) {
            return null;
        }
        if (textureName.startsWith(LOCAL_TEXTURE_PREFIX)) {
            return textureName.substring(LOCAL_TEXTURE_PREFIX.length());
        }
        // A bare absolute path is accepted unchanged; any other unprefixed name yields null.
        if (textureName.startsWith("/")) {
            return textureName;
        }
        return null;
    }

    public static Bitmap resolveTextureBitmap(Context context, String textureName) {
        if (context == null || TextUtils.isEmpty(textureName)) {
            return null;
        }
        String localPath = parseLocalTexturePath(textureName);
        // When no local path is parsed, the name itself is tried as a file path; a missing file
        // returns null without decoding.
        String path = TextUtils.isEmpty(localPath) ? textureName : localPath;

        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static String toLocalTextureName(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        return LOCAL_TEXTURE_PREFIX + localPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getDrawScaleX() {
        return drawScaleX;
    }

    public float getDrawScaleY() {
        return drawScaleY;
    }

    public float getDrawTranslateX() {
        return drawTranslateX;
    }

    public float getDrawTranslateY() {
        return drawTranslateY;
    }

    public float getMaxBitmapDrawSize() {
        return maxBitmapDrawSize;
    }

    public String getTextureName() {
        return textureName;
    }

    @Override
    protected SpaceDrawDecorateMeo instanceCreateMemento() {
        return new BitmapSpaceDecorateMeo();
    }

    @Override
    public SpaceDrawDecorate onClone() {
        return new BitmapSpaceDrawDecorate();
    }

    @Override
    protected void onCreateMemento(SpaceDrawDecorateMeo memento) {
        if (!(memento instanceof BitmapSpaceDecorateMeo)) {
            return;
        }
        BitmapSpaceDecorateMeo bitmapMeo = (BitmapSpaceDecorateMeo) memento;
        bitmapMeo.setTextureName(textureName);
        bitmapMeo.setMaxBitmapDrawSize(maxBitmapDrawSize);
        bitmapMeo.setDrawScaleX(drawScaleX);
        bitmapMeo.setDrawScaleY(drawScaleY);
        bitmapMeo.setDrawTranslateX(drawTranslateX);
        bitmapMeo.setDrawTranslateY(drawTranslateY);
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        // Nothing is drawn until a bitmap that has not been recycled and a space material are set;
        // a zero size scale is skipped because its inverse is used next.
        if (canvas == null || bitmap == null || bitmap.isRecycled() || spaceMaterial == null) {
            return;
        }
        PointF sizeScale = outSizeScale();
        if (sizeScale.x == 0f || sizeScale.y == 0f) {
            return;
        }

        // Undoing the enlargement and moving past the margin puts the origin at the interior's
        // top-left corner; the user translate and the centre-anchored scale then apply on top of
        // that.
        canvas.scale(1 / sizeScale.x, 1 / sizeScale.y);
        canvas.translate(maxBitmapDrawSize, maxBitmapDrawSize);

        float interiorW = spaceMaterial.getInteriorWidth();
        float interiorH = spaceMaterial.getInteriorHeight();
        canvas.translate(drawTranslateX, drawTranslateY);
        canvas.scale(drawScaleX, drawScaleY, interiorW / 2f, interiorH / 2f);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = buildAspectFitRect(interiorW, interiorH, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
    }

    @Override
    protected void onRestoreFromMemento(SpaceDrawDecorateMeo memento) {
        if (!(memento instanceof BitmapSpaceDecorateMeo)) {
            return;
        }
        BitmapSpaceDecorateMeo bitmapMeo = (BitmapSpaceDecorateMeo) memento;
        textureName = bitmapMeo.getTextureName();
        // A non-positive stored margin becomes 500 and zero scales become 1, as in setDrawScale;
        // the bitmap is decoded again from the texture name using the application context.
        maxBitmapDrawSize = bitmapMeo.getMaxBitmapDrawSize() <= 0 ? 500 : bitmapMeo.getMaxBitmapDrawSize();
        drawScaleX = bitmapMeo.getDrawScaleX() == 0 ? 1f : bitmapMeo.getDrawScaleX();
        drawScaleY = bitmapMeo.getDrawScaleY() == 0 ? 1f : bitmapMeo.getDrawScaleY();
        drawTranslateX = bitmapMeo.getDrawTranslateX();
        drawTranslateY = bitmapMeo.getDrawTranslateY();
        bitmap = resolveTextureBitmap(AppContext.context, textureName);
        pushFrame();
    }

    @Override
    public PointF outSizeScale() {
        PointF sizeScale = new PointF();
        // For a 1000-wide interior and a margin of 1500, x is (3000 + 1000) / 1000 = 4; the
        // interior size must be non-zero.
        sizeScale.x = (maxBitmapDrawSize * 2f + spaceMaterial.getInteriorWidth()) / spaceMaterial.getInteriorWidth();
        sizeScale.y = (maxBitmapDrawSize * 2f + spaceMaterial.getInteriorHeight()) / spaceMaterial.getInteriorHeight();
        return sizeScale;
    }

    public void setBitmapTexture(String textureName, Bitmap bitmap) {
        this.textureName = textureName;
        // The bitmap is kept as given; only the name goes into mementos, so a restore can bring
        // the image back only if the name locates it.
        this.bitmap = bitmap;
        pushFrame();
    }

    public void setDrawScale(float drawScaleX, float drawScaleY) {
        this.drawScaleX = drawScaleX == 0 ? 1f : drawScaleX;
        this.drawScaleY = drawScaleY == 0 ? 1f : drawScaleY;
        pushFrame();
    }

    public void setDrawTranslate(float drawTranslateX, float drawTranslateY) {
        this.drawTranslateX = drawTranslateX;
        this.drawTranslateY = drawTranslateY;
        pushFrame();
    }

    public void setMaxBitmapDrawSize(float maxBitmapDrawSize) {
        // Negative margins are clamped to 0.
        this.maxBitmapDrawSize = Math.max(0, maxBitmapDrawSize);
        pushFrame();
    }

    @Override
    public SpaceDrawDecorate clone() {
        // Copies the drawing state onto the base class's clone; the bitmap object is shared with
        // this instance rather than copied.
        SpaceDrawDecorate decorate = super.clone();
        if (decorate instanceof BitmapSpaceDrawDecorate) {
            BitmapSpaceDrawDecorate other = (BitmapSpaceDrawDecorate) decorate;
            other.textureName = textureName;
            other.bitmap = bitmap;
            other.maxBitmapDrawSize = maxBitmapDrawSize;
            other.drawScaleX = drawScaleX;
            other.drawScaleY = drawScaleY;
            other.drawTranslateX = drawTranslateX;
            other.drawTranslateY = drawTranslateY;
            other.isDrawToBg = isDrawToBg;
        }
        return decorate;
    }
}

/*
 * Strokes a space material's style path with a border paint that uses either a solid colour or a
 * repeating bitmap texture, in solid, dashed, dotted or drop-shadow style, with an optional glow.
 * Every setter that changes the look rebuilds the paint through applyBorderStyle and then calls
 * pushFrame. Drawing happens on a surface enlarged by maxBorderWidth on each side, matching
 * outSizeScale. Mementos store colour, texture name, width, style and the shadow flag, and restore
 * replays them through the setters.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Build;

import biz.renvania.ffplayerlibx.mementos.materials.collage.ColorSpaceDecorateMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;

/**
 * 边框纯色绘制
 * 继承该类的子类可以绘制边框
 */
public class ColorBorderDraw extends SpaceDrawDecorate {

    /**
     * 边框绘制风格：实线（默认）。
     */
    public static final int BORDER_STYLE_SOLID = 0;
    /**
     * 边框绘制风格：虚线。
     */
    public static final int BORDER_STYLE_DASHED = 1;
    /**
     * 边框绘制风格：点线。
     */
    public static final int BORDER_STYLE_DOTTED = 2;
    /**
     * 边框绘制风格：下投影。
     */
    public static final int BORDER_STYLE_DOWN_SHADOW = 3;

    //边框画笔
    protected Paint borderPaint;
    //边框颜色
    private int borderColor = 0;
    //边框宽度
    private float borderWidth;
    //边框绘制风格。
    private int borderDrawStyle = BORDER_STYLE_SOLID;
    //是否启用阴影，默认关闭。
    private boolean enableShadow = false;

    //边框贴图名称
    protected String borderTexture;

    //最大边框宽度
    public float maxBorderWidth = 500f;

    /**
     * The paint starts as an anti-aliased stroke; with width 0, the first applyBorderStyle leaves
     * its stroke width at 0.
     */
    public ColorBorderDraw() {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        applyBorderStyle();
    }

    private void applyBorderStyle() {
        borderPaint.setPathEffect(null);
        borderPaint.clearShadowLayer();
        // Path effect and shadow are cleared first so switching styles leaves nothing behind; with
        // a shader set, the colour is opaque black so the paint's alpha does not fade the texture.
        borderPaint.setColor(borderPaint.getShader() != null ? Color.BLACK : borderColor);
        // A width of zero or less sets stroke width 0, which Android draws as a one-pixel
        // hairline, and skips both style and shadow.
        if (borderWidth <= 0f) {
            borderPaint.setStrokeWidth(0f);
            return;
        }
        float baseWidth = Math.max(1f, borderWidth);
        switch (borderDrawStyle) {
            case BORDER_STYLE_DASHED: {
                // For width 10, the stroke is 4.5 wide with dashes 10 long and gaps of 8.
                float strokeWidth = Math.max(1f, baseWidth * 0.45f);
                float gapLength = Math.max(2f, baseWidth * 0.8f);
                float dashLength = Math.max(2f, baseWidth);

                borderPaint.setStrokeWidth(strokeWidth);
                borderPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
                break;
            }
            case BORDER_STYLE_DOTTED: {
                // Dots are circles stamped along the path: width 10 gives radius 3.5, spacing 10
                // (never less than the diameter plus 1) and stroke 7.
                float radius = Math.max(1f, baseWidth * 0.35f);
                Path path = new Path();
                path.addCircle(0f, 0f, radius, Path.Direction.CW);

                float interval = Math.max(radius * 2f + 1f, baseWidth);
                float strokeWidth = Math.max(1f, radius * 2f);

                borderPaint.setStrokeWidth(strokeWidth);
                borderPaint.setPathEffect(new PathDashPathEffect(path, interval, 0f, PathDashPathEffect.Style.ROTATE));
                break;
            }
            case BORDER_STYLE_DOWN_SHADOW: {
                // The stroke itself is transparent so only its downward-offset shadow shows; width
                // 10 gives a blur of about 3.67, an offset of 1 and a stroke of 2.
                float shadowBlur = Math.max(1.5f, baseWidth * 1.1f) / 3f;
                float offsetY = Math.max(1f, baseWidth * 0.1f);
                float strokeWidth = Math.max(1f, baseWidth * 0.2f);

                borderPaint.setColor(Color.TRANSPARENT);
                borderPaint.setStrokeWidth(strokeWidth);

                int shadowColor = borderColor;
                int shadowAlpha = Color.alpha(shadowColor);
                // Below Android S the shadow alpha is capped at 250.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    shadowColor = Color.argb(Math.min(250, shadowAlpha),
                            Color.red(shadowColor),
                            Color.green(shadowColor),
                            Color.blue(shadowColor));
                }

                borderPaint.setShadowLayer(shadowBlur, 0f, offsetY, shadowColor);
                borderPaint.setShadowLayer(shadowBlur, 0f, offsetY, shadowColor);
                // Returning here means the optional glow below never replaces the drop shadow.
                return;
            }
            case BORDER_STYLE_SOLID:
            default:
                borderPaint.setStrokeWidth(baseWidth);
                break;
        }
        if (enableShadow && borderDrawStyle != BORDER_STYLE_DOWN_SHADOW) {
            applyShadowLayer(baseWidth);
        }
    }

    private void applyShadowLayer(float baseWidth) {
        // Width 10 gives radius 8 and alpha 80 + 4 = 84, capped at 255; a fully transparent border
        // colour falls back to black so the glow stays visible.
        float radius = Math.max(1f, baseWidth * 0.8f);
        int color = (Color.alpha(borderColor) == 0) ? Color.BLACK : borderColor;
        int alpha = Math.min(255, 80 + Math.round(baseWidth * 0.35f));
        int shadowColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        borderPaint.setShadowLayer(radius, 0f, 0f, shadowColor);
    }

    /**
     * 获取边框绘制风格。
     */
    public int getBorderDrawStyle() {
        return borderDrawStyle;
    }

    /**
     * 设置边框绘制风格。
     *
     * @param drawStyle 风格值，对应 BORDER_STYLE_* 常量。
     */
    public void setBorderDrawStyle(int drawStyle) {
        this.borderDrawStyle = normalizeDrawStyle(drawStyle);
        applyBorderStyle();
        pushFrame();
    }

    /**
     * Unknown style values fall back to solid.
     */
    private int normalizeDrawStyle(int drawStyle) {
        switch (drawStyle) {
            case BORDER_STYLE_SOLID:
            case BORDER_STYLE_DASHED:
            case BORDER_STYLE_DOTTED:
            case BORDER_STYLE_DOWN_SHADOW:
                return drawStyle;
            default:
                return BORDER_STYLE_SOLID;
        }
    }

    public String getBorderTexture() {
        return borderTexture;
    }

    public void setBorderTexture(String borderTextureName) {
        // Only the name changes here; the paint's shader is left as it is and no frame is pushed.
        this.borderTexture = borderTextureName;
    }

    public boolean isEnableShadow() {
        return enableShadow;
    }

    /**
     * 设置是否启用阴影。
     *
     * @param enableShadow true 启用，false 关闭。
     */
    public void setEnableShadow(boolean enableShadow) {
        this.enableShadow = enableShadow;
        applyBorderStyle();
        pushFrame();
    }

    /**
     * 获取边框颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        // Clearing the shader makes a new colour replace any texture; applyBorderStyle then
        // reapplies width and style.
        borderPaint.setShader(null);
        borderPaint.setColor(borderColor);
        applyBorderStyle();
        pushFrame();
    }

    public void setBorderTexture(String borderTextureName, Bitmap bitmap) {
        this.borderTexture = borderTextureName;
        // A null or recycled bitmap keeps whatever shader the paint already had, but the name is
        // still replaced.
        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // 可根据需要缩放纹理
            Matrix matrix = new Matrix();
            // Texture tiles repeat in both directions at twice the bitmap's size.
            matrix.setScale(2f, 2f); // 缩放 2 倍
            shader.setLocalMatrix(matrix);

            borderPaint.setShader(shader);

        }
        borderPaint.setColor(Color.BLACK);
        applyBorderStyle();
        pushFrame();
    }

    /**
     * 获取边框宽度
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边框宽度
     */
    public void setBorderWidth(float borderWidth) {
        // The style is rebuilt because the dash, dot and shadow sizes all derive from the width.
        this.borderWidth = borderWidth;
        applyBorderStyle();
        pushFrame();
    }

    @Override
    protected SpaceDrawDecorateMeo instanceCreateMemento() {
        return new ColorSpaceDecorateMeo();
    }

    @Override
    public SpaceDrawDecorate onClone() {
        return new ColorBorderDraw();
    }

    @Override
    protected void onCreateMemento(SpaceDrawDecorateMeo memento) {

        if (memento instanceof ColorSpaceDecorateMeo) {
            ColorSpaceDecorateMeo colorSpaceDecorateMeo = (ColorSpaceDecorateMeo) memento;
            colorSpaceDecorateMeo.setBorderColor(borderColor);
            colorSpaceDecorateMeo.setBorderTexture(borderTexture);
            colorSpaceDecorateMeo.setBorderWidth(borderWidth);
            colorSpaceDecorateMeo.setBorderDrawStyle(borderDrawStyle);
            colorSpaceDecorateMeo.setEnableShadow(enableShadow);

        }
    }

    @Override
    public void onDrawSpace(Canvas canvas) {
        if (spaceMaterial == null) {
            return;
        }
        PointF scale = outSizeScale();
        // Same layout as outSizeScale: shrink back by the enlargement factor, then shift by the
        // margin so the path's origin sits maxBorderWidth in from the surface edge.
        canvas.scale(1 / scale.x, 1 / scale.y);
        canvas.translate(maxBorderWidth, maxBorderWidth);

        SpaceStyle spaceStyle = spaceMaterial.getSpaceStyle();

        Path spacePath = null;

        if (spaceStyle != null) {

            spacePath = spaceStyle.getStylePath();
        }

        // Nothing is drawn when the space has no style or the style has no path.
        if (spacePath != null) {
            canvas.drawPath(spacePath, borderPaint);
        }
    }

    @Override
    protected void onRestoreFromMemento(SpaceDrawDecorateMeo memento) {
        if (memento instanceof ColorSpaceDecorateMeo) {
            ColorSpaceDecorateMeo colorSpaceDecorateMeo = (ColorSpaceDecorateMeo) memento;
            String lastTexture = borderTexture;
            Shader lastShader = borderPaint.getShader();
            // Restores through the setters so the paint is rebuilt. The colour comes first because
            // it clears the shader; an unchanged texture name gets its shader back.
            setBorderColor(colorSpaceDecorateMeo.getBorderColor());
            setBorderTexture(colorSpaceDecorateMeo.getBorderTexture());
            if (borderTexture != null && borderTexture.equals(lastTexture)) {
                borderPaint.setShader(lastShader);
            }
            // Style, width and shadow are set last so that the final applyBorderStyle call sees
            // every restored value.
            setBorderDrawStyle(colorSpaceDecorateMeo.getBorderDrawStyle());
            setBorderWidth(colorSpaceDecorateMeo.getBorderWidth());
            setEnableShadow(colorSpaceDecorateMeo.isEnableShadow());
        }
    }

    /**
     * 获取输出尺寸的缩放比
     */
    @Override
    public PointF outSizeScale() {

        PointF scale = new PointF();
        // A 1000x500 interior with the default 500 margin gives x = 2000 / 1000 = 2 and y = 1500 /
        // 500 = 3; both interior sizes must be non-zero.
        scale.x = (2 * maxBorderWidth + spaceMaterial.getInteriorWidth()) / spaceMaterial.getInteriorWidth();
        scale.y = (2 * maxBorderWidth + spaceMaterial.getInteriorHeight()) / spaceMaterial.getInteriorHeight();

        return scale;
    }

    @Override
    public SpaceDrawDecorate clone() {
        SpaceDrawDecorate drawDecorate = super.clone();
        if (drawDecorate instanceof ColorBorderDraw) {
            ColorBorderDraw colorBorderDraw = (ColorBorderDraw) drawDecorate;
            colorBorderDraw.borderColor = borderColor;
            colorBorderDraw.borderTexture = borderTexture;
            colorBorderDraw.borderWidth = borderWidth;
            colorBorderDraw.borderDrawStyle = borderDrawStyle;
            colorBorderDraw.enableShadow = enableShadow;
            colorBorderDraw.maxBorderWidth = maxBorderWidth;
            // The paint is copied so the clone's stroke can change without touching this one, and
            // it is then rebuilt from the copied fields; the copy keeps any shader.
            colorBorderDraw.borderPaint = new Paint(borderPaint);
            colorBorderDraw.isDrawToBg = isDrawToBg;
            colorBorderDraw.applyBorderStyle();
        }
        return drawDecorate;
    }
}

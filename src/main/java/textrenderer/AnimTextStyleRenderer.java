package textrenderer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import java.util.List;

import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.StandardTextLayerStyle;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;

/**
 * Draws a text material's letters through an AnimText preset (DefaultAnimText unless another is
 * set), line by line, at the material's play time: font, size, spacing, colour and alpha, shadow,
 * bold, slant, underline or dashed line, texture, and an outline drawn by a second AnimText of the
 * same preset under the letters. It lays the text out and gives the material its text size.
 */
public class AnimTextStyleRenderer extends StyleRenderer {

    private Class<? extends AnimText> animClass = DefaultAnimText.class;
    private AnimText animText;
    /** Draws the outline pass; it carries no layer styles. */
    private AnimText borderText;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String[] lines;
    private float[] lineWidths;
    private float lineHeight;
    /** Time since the material's start, in ms. */
    protected long time;

    public AnimTextStyleRenderer(TextMaterial material) {
        super(material);
        animText = new DefaultAnimText();
        borderText = new DefaultAnimText();
        update();
    }

    public AnimText getAnimText() {
        return animText;
    }

    /**
     * Switches to another AnimText preset (made through its no-argument constructor). The material's
     * layer styles and the animation length carry over; the caller lays the text out again.
     */
    public void setAnimClass(Class<? extends AnimText> animClass) {
        AnimText text = newAnimText(animClass);
        AnimText border = newAnimText(animClass);
        if (text == null || border == null) {
            return;
        }
        text.setDuration(animText.getDuration());
        border.setDuration(animText.getDuration());
        this.animClass = animClass;
        animText = text;
        borderText = border;
        loadLayerStyles();
        update();
    }

    /** Length of the animation in ms. */
    public void setDuration(long duration) {
        animText.setDuration(duration);
        borderText.setDuration(duration);
    }

    private static AnimText newAnimText(Class<? extends AnimText> animClass) {
        try {
            return animClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Adds the material's layer styles to the AnimText (which holds no styles yet). */
    private void loadLayerStyles() {
        List styles = material.getTextLayerStyles();
        if (styles != null) {
            for (Object style : styles) {
                animText.addStyleChar((StandardTextLayerStyle) style);
            }
        }
    }

    /** Text size in px: the material's, or its default size while none is set. */
    private float textSize() {
        float size = material.getTextSize();
        return size > 0 ? size : material.getDefaultTextSize();
    }

    private void applyFont(Paint paint, float size) {
        Typeface typeface = material.getTypeface();
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        paint.setTextSize(size);
        // The letter gap in px is added to the spacing given in ems.
        paint.setLetterSpacing(material.getLetterSpacing() + material.getTextSpaceOffset() / size);
    }

    /** Measures the lines at size and returns {width, height} of the text block. */
    private float[] measure(float size) {
        Paint paint = animText.getPaint();
        applyFont(paint, size);
        applyFont(borderText.getPaint(), size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent + material.getLineSpaceOffset();
        float width = 0;
        lineWidths = new float[lines.length];
        for (int i = 0; i < lines.length; i++) {
            lineWidths[i] = paint.measureText(lines[i]);
            width = Math.max(width, lineWidths[i]);
        }
        float height = lineHeight * lines.length - material.getLineSpaceOffset();
        return new float[]{width, height};
    }

    @Override
    public void updateStyle() {
        CharSequence text = material.getText();
        lines = (text == null ? "" : text.toString()).split("\n", -1);
        float size = textSize();
        float[] box = measure(size);
        float adjustW = material.getAdjustShapeWidth();
        float adjustH = material.getAdjustShapeHeight();
        // Automatic sizing scales the text so that its block fits the adjust size.
        if (material.isAdjustTextSize() && adjustW > 0 && adjustH > 0 && box[0] > 0 && box[1] > 0) {
            size *= Math.min(adjustW / box[0], adjustH / box[1]);
            material.setTextSizeValue(size);
            box = measure(size);
        }
        material.setTextWidth(Math.max(1, box[0]));
        material.setTextHeight(Math.max(1, box[1]));
        update();
        material.updateShape();
    }

    @Override
    public void updateAdjustShape() {
        updateStyle();
    }

    @Override
    public void update() {
        Paint paint = animText.getPaint();
        paint.setColor(material.getTextColor());
        paint.setAlpha(material.getTextAlpha());
        if (material.getShadowAlign() != null && material.getShadowAlign() != SHADOWALIGN.NONE) {
            paint.setShadowLayer(Math.max(1f, material.getRadiusShadow()), material.getDxShadow(),
                    material.getDyShadow(), material.getShadowColor());
        } else {
            paint.clearShadowLayer();
        }
        paint.setFakeBoldText(material.isBold());
        // Italic slants by a quarter, on top of the material's own skew.
        paint.setTextSkewX(material.getSkew() + (material.isIncline() ? -0.25f : 0));
        paint.setUnderlineText(material.isUnderLine());
        paint.setShader(bitmapShader(material.getMaskBitmap()));

        Paint border = borderText.getPaint();
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeJoin(Paint.Join.ROUND);
        border.setStrokeWidth(material.getBorderWidth());
        border.setColor(material.getBorderColor());
        border.setAlpha(material.getBorderAlpha());
        border.setFakeBoldText(material.isBold());
        border.setTextSkewX(paint.getTextSkewX());
        border.setShader(bitmapShader(material.getBorderBitmap()));

        linePaint.setColor(paint.getColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1f, textSize() / 15f));
        linePaint.setPathEffect(new DashPathEffect(new float[]{linePaint.getStrokeWidth() * 3,
                linePaint.getStrokeWidth() * 2}, 0));
    }

    private static Shader bitmapShader(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    protected boolean drawsBorder() {
        return material.hasBorder() && material.getBorderWidth() > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        canvas.save();
        canvas.translate(material.getOffsetX(), material.getOffsetY());
        Paint.FontMetrics fm = animText.getPaint().getFontMetrics();
        float blockWidth = material.getTextWidth();
        float y = -fm.ascent;
        TEXTALIGN align = material.getAlign();
        for (int i = 0; i < lines.length; i++) {
            float x = (blockWidth - lineWidths[i]) / 2;
            if (align == TEXTALIGN.LEFT) {
                x = 0;
            } else if (align == TEXTALIGN.RIGHT) {
                x = blockWidth - lineWidths[i];
            }
            drawLine(canvas, lines[i], x, y, lineWidths[i]);
            if (material.isDashedLine()) {
                float lineY = y + fm.descent / 2;
                canvas.drawLine(x, lineY, x + lineWidths[i], lineY, linePaint);
            }
            y += lineHeight;
        }
        canvas.restore();
    }

    /** Draws one line with its baseline-left corner at (x, y): the outline, then the letters. */
    protected void drawLine(Canvas canvas, String line, float x, float y, float width) {
        if (drawsBorder()) {
            borderText.setText(line);
            borderText.draw(canvas, x, y, time);
        }
        animText.setText(line);
        animText.draw(canvas, x, y, time);
    }

    protected Paint getTextPaint() {
        return animText.getPaint();
    }

    protected Paint getBorderPaint() {
        return borderText.getPaint();
    }

    @Override
    public void onUpdatePlayTime(PlayTime playTime) {
        time = playTime.getTimestamp() - material.getStartTime();
    }

    @Override
    public void onCreateMemento(TextMaterialMeo meo) {
        meo.setAnimClassName(animClass.getName());
        meo.setAnimDuration(animText.getDuration());
    }

    @Override
    public void onRestoreFromMemento(TextMaterialMeo meo) {
        String name = meo.getAnimClassName();
        if (name != null && !name.equals(animClass.getName())) {
            try {
                setAnimClass(Class.forName(name).asSubclass(AnimText.class));
            } catch (ClassNotFoundException | ClassCastException e) {
                // An unknown preset keeps the current one.
            }
        }
        if (meo.getAnimDuration() > 0) {
            setDuration(meo.getAnimDuration());
        }
    }

    /** Copies the preset and its length; the new AnimText takes the clone's layer styles. */
    protected void copyTo(AnimTextStyleRenderer copy) {
        copy.setAnimClass(animClass);
        copy.setDuration(animText.getDuration());
    }

    @Override
    public AnimTextStyleRenderer copy(TextMaterial material) {
        AnimTextStyleRenderer copy = new AnimTextStyleRenderer(material);
        copyTo(copy);
        return copy;
    }
}

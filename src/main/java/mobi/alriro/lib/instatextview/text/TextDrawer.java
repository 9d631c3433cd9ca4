package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import mobi.alriro.lib.sysbackground.color.SysColors;

/**
 * Holds one piece of sticker text with its style (font, size, colour, alpha, texture, background,
 * stroke, shadow, side traces, underline, spacing, alignment) and draws it line by line on a
 * Canvas. updateData measures the lines; getTextContentRect is the size of the text block and
 * getContentRect the block plus the room its stroke, shadow and side traces need.
 */
public class TextDrawer {

    /** Horizontal alignment of the lines inside the text block. */
    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    /** Direction the text shadow is cast in; NONE draws no shadow. */
    public enum SHADOWALIGN {
        NONE, LEFT, RIGHT, TOP, BOTTOM
    }

    /** Underline under each line, or none. */
    public enum UNDERLINES_STYLE {
        NONE, SINGLE
    }

    private static final int SIDE_TRACES_STEPS = 4;

    private final Context context;
    private String textString;
    private Typeface typeface = Typeface.DEFAULT;
    private float textSize;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;
    private int bgAlpha = 0;
    private int bgColorIndex = -1;
    private int paintColorIndex = -1;
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;
    private SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    private int shadowColor = 0x99000000;
    private boolean showSideTraces = false;
    private int sideTracesColor = Color.DKGRAY;
    private int sideTracesColorIndex = -1;
    private UNDERLINES_STYLE underlinesStyle = UNDERLINES_STYLE.NONE;
    private int lineSpaceOffset = 0;
    private int textSpaceOffset = 0;
    private TEXTALIGN textAlign = TEXTALIGN.CENTER;
    private boolean leftDot = false;
    private int textCombinationIndex = -1;
    private Bitmap textureBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] lines = new String[0];
    private float[] lineWidths = new float[0];
    private float lineHeight;
    private final Rect textContentRect = new Rect();
    private final Rect contentRect = new Rect();

    public TextDrawer(Context context, String textString) {
        this.context = context;
        this.textString = textString;
        float density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        textSize = 30 * density;
        updateData();
    }

    public Context getContext() {
        return context;
    }

    public String getTextString() {
        return textString;
    }

    public void setTextString(String textString) {
        this.textString = textString;
        updateData();
    }

    /**
     * Sets up the paint from the style and measures every line; the rects follow from the widest
     * line and the line count.
     */
    public void updateData() {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setLetterSpacing(textSize > 0 ? textSpaceOffset / textSize : 0);
        String text = textString == null ? "" : textString;
        lines = text.split("\n", -1);
        lineWidths = new float[lines.length];
        float maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            lineWidths[i] = paint.measureText(lines[i]);
            maxWidth = Math.max(maxWidth, lineWidths[i]);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = fm.descent - fm.ascent + lineSpaceOffset;
        float dotRoom = leftDot ? textSize / 2 : 0;
        textContentRect.set(0, 0, (int) Math.ceil(maxWidth + dotRoom),
                (int) Math.ceil(lineHeight * lines.length - lineSpaceOffset));
        int pad = getPadding();
        contentRect.set(0, 0, textContentRect.width() + pad * 2, textContentRect.height() + pad * 2);
    }

    /** Room kept on each side of the text block for the stroke, shadow and side traces. */
    private int getPadding() {
        int pad = borderWidth + (int) (textSize / 10);
        if (shadowAlign != SHADOWALIGN.NONE || showSideTraces) {
            pad += (int) (textSize / 8) + SIDE_TRACES_STEPS;
        }
        return pad;
    }

    /**
     * Draws the text block with its top left corner at (x, y): background, side traces, shadow,
     * stroke, then the fill in the text colour or texture, each line placed by the alignment.
     */
    public void drawInCanvas(Canvas canvas, int x, int y) {
        if (textString == null) {
            return;
        }
        updateData();
        Paint.FontMetrics fm = paint.getFontMetrics();
        if (bgAlpha > 0 && bgColorIndex >= 0) {
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(SysColors.getColor(bgColorIndex));
            bgPaint.setAlpha(bgAlpha);
            canvas.drawRect(x, y, x + textContentRect.width(), y + textContentRect.height(), bgPaint);
        }
        float dotRoom = leftDot ? textSize / 2 : 0;
        float shadowStep = textSize / 12;
        for (int i = 0; i < lines.length; i++) {
            float free = textContentRect.width() - dotRoom - lineWidths[i];
            float lx = x + dotRoom;
            if (textAlign == TEXTALIGN.CENTER) {
                lx += free / 2;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                lx += free;
            }
            float baseline = y + i * lineHeight - fm.ascent;
            String line = lines[i];
            paint.setShader(null);
            paint.setUnderlineText(underlinesStyle == UNDERLINES_STYLE.SINGLE);
            if (showSideTraces) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(sideTracesColor);
                paint.setAlpha(textAlpha);
                for (int k = SIDE_TRACES_STEPS; k > 0; k--) {
                    canvas.drawText(line, lx + k, baseline + k, paint);
                }
            }
            if (shadowAlign != SHADOWALIGN.NONE) {
                float dx = shadowAlign == SHADOWALIGN.LEFT ? -shadowStep : shadowAlign == SHADOWALIGN.RIGHT ? shadowStep : 0;
                float dy = shadowAlign == SHADOWALIGN.TOP ? -shadowStep : shadowAlign == SHADOWALIGN.BOTTOM ? shadowStep : 0;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shadowColor);
                paint.setShadowLayer(shadowStep, 0, 0, shadowColor);
                canvas.drawText(line, lx + dx, baseline + dy, paint);
                paint.clearShadowLayer();
            }
            if (borderWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth * 2);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(borderColor);
                paint.setAlpha(textAlpha);
                canvas.drawText(line, lx, baseline, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAlpha(textAlpha);
            if (textureBitmap != null && !textureBitmap.isRecycled()) {
                paint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            canvas.drawText(line, lx, baseline, paint);
            paint.setShader(null);
            if (leftDot && line.length() > 0) {
                canvas.drawCircle(lx - dotRoom / 2, baseline + fm.ascent / 2 + fm.descent / 2, textSize / 8, paint);
            }
        }
        paint.setUnderlineText(false);
    }

    public Rect getContentRect() {
        return new Rect(contentRect);
    }

    public Rect getTextContentRect() {
        return new Rect(textContentRect);
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        updateData();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        updateData();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setColor(int color) {
        this.textColor = color;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /** Index into SysColors of the colour filled behind the text; -1 for none. */
    public int getBgColorIndex() {
        return bgColorIndex;
    }

    public void setBgColorIndex(int bgColorIndex) {
        this.bgColorIndex = bgColorIndex;
    }

    /** Index of the text colour in the colour list the editor shows, kept for reselection. */
    public int getPaintColorIndex() {
        return paintColorIndex;
    }

    public void setPaintColorIndex(int paintColorIndex) {
        this.paintColorIndex = paintColorIndex;
    }

    /** Stroke drawn around each letter; a width of 0 draws none. */
    public void setBorder(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        updateData();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public SHADOWALIGN getPaintShadowLayer() {
        return shadowAlign;
    }

    public void setPaintShadowLayer(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign == null ? SHADOWALIGN.NONE : shadowAlign;
        updateData();
    }

    public boolean isShowSideTraces() {
        return showSideTraces;
    }

    public void setShowSideTraces(boolean showSideTraces) {
        this.showSideTraces = showSideTraces;
        updateData();
    }

    public int getSideTracesColor() {
        return sideTracesColor;
    }

    public void setSideTracesColor(int sideTracesColor) {
        this.sideTracesColor = sideTracesColor;
    }

    public int getSideTracesColorIndex() {
        return sideTracesColorIndex;
    }

    public void setSideTracesColorIndex(int sideTracesColorIndex) {
        this.sideTracesColorIndex = sideTracesColorIndex;
    }

    public UNDERLINES_STYLE getUnderlinesStyle() {
        return underlinesStyle;
    }

    public void setUnderlinesStyle(UNDERLINES_STYLE underlinesStyle) {
        this.underlinesStyle = underlinesStyle == null ? UNDERLINES_STYLE.NONE : underlinesStyle;
    }

    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
        updateData();
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
        updateData();
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        this.textAlign = textAlign == null ? TEXTALIGN.CENTER : textAlign;
    }

    /** A dot drawn before each line, like a list bullet. */
    public boolean isLeftDot() {
        return leftDot;
    }

    public void setLeftDot(boolean leftDot) {
        this.leftDot = leftDot;
        updateData();
    }

    /** Index of the style combination picked in the editor, kept for reselection. */
    public int getTextCombinationIndex() {
        return textCombinationIndex;
    }

    public void setTextCombinationIndex(int textCombinationIndex) {
        this.textCombinationIndex = textCombinationIndex;
    }

    /** Fills the letters with this image, tiled, instead of the plain colour; null for none. */
    public void setTexture(Bitmap textureBitmap) {
        this.textureBitmap = textureBitmap;
    }
}

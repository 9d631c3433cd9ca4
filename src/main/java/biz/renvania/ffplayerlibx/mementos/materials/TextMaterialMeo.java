/*
 * Records each setting of a text material so it can be rebuilt: the text as a plain string, layout
 * and alignment, colours with their alphas, shadow, background box, border, font and texture
 * names, spacing, stretch and the style animation. Each field has a getter and setter that store
 * and return the value as is, with no checks, so ranges and meanings are decided by the text
 * material that fills and reads this memento. Restoring starts from an empty text material.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.List;

import mobi.alriro.animtext.TextLayerStyle;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;

/**
 * Memento of a text material: its text, font, colours, shadow, label, spacing and stretch values,
 * its layer styles and the animation its style renderer plays.
 */
public class TextMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    // Kept as a String: a styled CharSequence need not be serializable.
    private String text;
    private int canvasWidth;
    /**
     * Both alignment enums stay null until set, so a memento saved without them gives back null
     * alignments.
     */
    private SHADOWALIGN shadowAlign;
    private TEXTALIGN align;
    /**
     * Colours are ints whose alpha is held in separate fields (textAlpha, bgAlpha, borderAlpha),
     * so a colour and its alpha are saved and restored as two values.
     */
    private int textAlpha;
    private int textColor;
    private int shadowColor;
    /**
     * Shadow offsets are whole numbers while the shadow radius is a float; all three start at 0.
     */
    private int dxShadow;
    private int dyShadow;
    private float radiusShadow;
    /**
     * Text width and height are floats, while canvasWidth above is an int.
     */
    private float textWidth;
    private float textHeight;
    private int horTextGravity;
    private int verTextGravity;
    /**
     * Background box values: colour, alpha, corner round, stroke width and a dashed flag, each
     * starting at 0 or false.
     */
    private int bgColor;
    private int bgAlpha;
    private int bgRound;
    private int bgStrokeWidth;
    private boolean bgDash;
    /**
     * Skew, curve, letter spacing and text size are floats stored unrounded; the two space offsets
     * are ints.
     */
    private float skew;
    private int textSpaceOffset;
    private int lineSpaceOffset;
    private float textSize;
    private int borderAlpha;
    private boolean flip;
    /**
     * flip and mirror are two separate flags, set and read independently of each other.
     */
    private boolean mirror;
    private float curveValue;
    private float letterSpacing;
    /**
     * These style flags start as false, so a memento saved without them gives back false for each.
     */
    private boolean bold;
    private boolean dashedLine;
    private boolean underLine;
    private boolean incline;
    /**
     * Offsets and border width are ints starting at 0.
     */
    private int offsetX;
    private int offsetY;
    private int borderWidth;
    // 0 = not stored, 1 = off, 2 = on (see TextMaterial.writeMemento).
    private int adjustTextSize;
    /**
     * Shape sizes stored as floats next to the adjustTextSize code, starting at 0.
     */
    private float adjustShapeWidth;
    private float adjustShapeHeight;
    /**
     * Held as an int rather than a boolean; any int set is returned unchanged.
     */
    private int isUseBackground;
    /**
     * Stretch factors are floats that start at 0 in a new memento.
     */
    private float xStretch;
    private float yStretch;
    // Written only while the border is on. -1 (the default) is also white, so borderEnabled says
    // whether the border is on; in drafts saved without it, -1 reads as "no border".
    private int borderColor = -1;
    /**
     * Holds whether the border is on, apart from the colour value in borderColor.
     */
    private boolean borderEnabled;
    /**
     * Font and texture names are stored as strings, not loaded objects, and are null until set.
     */
    private String fontName;
    private String textureName;
    private String borderTextureName;
    private String labelTextureName;
    /**
     * The list is kept by reference; a caller that edits it after setting sees the change here.
     */
    private List<TextLayerStyle> textLayerStyles;
    // The style renderer's animation: AnimText class name and length in ms.
    private String animClassName;
    /**
     * animDuration starts at 0 and animClassName at null, so a memento without an animation holds
     * both defaults.
     */
    private long animDuration;

    /**
     * The text material is created empty; none of the fields above are passed to its constructor.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new TextMaterial();
    }

    /**
     * Returns the stored String typed as a CharSequence; any styling the original text carried was
     * dropped when it was set.
     */
    public CharSequence getCharSequence() {
        return text;
    }

    /**
     * Keeps only toString() of the text: a null text stays null, and a styled text holding Hi in
     * bold is stored as the plain string Hi.
     */
    public void setCharSequence(CharSequence text) {
        this.text = text == null ? null : text.toString();
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public void setShadowAlign(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public TEXTALIGN getAlign() {
        return align;
    }

    public void setAlign(TEXTALIGN align) {
        this.align = align;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public void setDxShadow(int dxShadow) {
        this.dxShadow = dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public void setDyShadow(int dyShadow) {
        this.dyShadow = dyShadow;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    public float getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public int getHorTextGravity() {
        return horTextGravity;
    }

    public void setHorTextGravity(int horTextGravity) {
        this.horTextGravity = horTextGravity;
    }

    public int getVerTextGravity() {
        return verTextGravity;
    }

    public void setVerTextGravity(int verTextGravity) {
        this.verTextGravity = verTextGravity;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getBgRound() {
        return bgRound;
    }

    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    public int getBgStrokeWidth() {
        return bgStrokeWidth;
    }

    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
    }

    public boolean isBgDash() {
        return bgDash;
    }

    public void setBgDash(boolean bgDash) {
        this.bgDash = bgDash;
    }

    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
    }

    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public float getCurveValue() {
        return curveValue;
    }

    public void setCurveValue(float curveValue) {
        this.curveValue = curveValue;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isDashedLine() {
        return dashedLine;
    }

    public void setDashedLine(boolean dashedLine) {
        this.dashedLine = dashedLine;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public boolean isIncline() {
        return incline;
    }

    public void setIncline(boolean incline) {
        this.incline = incline;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Returns the stored 0, 1 or 2 code unchanged; turning it into on or off is left to the
     * caller.
     */
    public int getAdjustTextSize() {
        return adjustTextSize;
    }

    /**
     * Takes the code as given; an int outside 0 to 2 is kept too.
     */
    public void setAdjustTextSize(int adjustTextSize) {
        this.adjustTextSize = adjustTextSize;
    }

    public float getAdjustShapeWidth() {
        return adjustShapeWidth;
    }

    public void setAdjustShapeWidth(float adjustShapeWidth) {
        this.adjustShapeWidth = adjustShapeWidth;
    }

    public float getAdjustShapeHeight() {
        return adjustShapeHeight;
    }

    public void setAdjustShapeHeight(float adjustShapeHeight) {
        this.adjustShapeHeight = adjustShapeHeight;
    }

    public int getIsUseBackground() {
        return isUseBackground;
    }

    public void setIsUseBackground(int isUseBackground) {
        this.isUseBackground = isUseBackground;
    }

    public float getXStretch() {
        return xStretch;
    }

    public void setXStretch(float xStretch) {
        this.xStretch = xStretch;
    }

    public float getYStretch() {
        return yStretch;
    }

    public void setYStretch(float yStretch) {
        this.yStretch = yStretch;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String textureName) {
        this.textureName = textureName;
    }

    public String getBorderTextureName() {
        return borderTextureName;
    }

    public void setBorderTextureName(String borderTextureName) {
        this.borderTextureName = borderTextureName;
    }

    public String getLabelTextureName() {
        return labelTextureName;
    }

    public void setLabelTextureName(String labelTextureName) {
        this.labelTextureName = labelTextureName;
    }

    /**
     * Returns the same list object that was set, or null.
     */
    public List<TextLayerStyle> getTextLayerStyles() {
        return textLayerStyles;
    }

    public void setTextLayerStyles(List<TextLayerStyle> textLayerStyles) {
        this.textLayerStyles = textLayerStyles;
    }

    public String getAnimClassName() {
        return animClassName;
    }

    /**
     * Stores the class name as text only; nothing here checks that such a class exists.
     */
    public void setAnimClassName(String animClassName) {
        this.animClassName = animClassName;
    }

    public long getAnimDuration() {
        return animDuration;
    }

    /**
     * Takes the length in ms as given; 0 or a negative value is stored unchanged.
     */
    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
    }
}

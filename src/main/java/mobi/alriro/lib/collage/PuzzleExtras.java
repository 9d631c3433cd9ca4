/*
 * Holds one collage template's settings (spacing, background, blur, shadow, mask, icon, scaling
 * and lace border) as a mutable bean that does no validation. Setters that return PuzzleExtras can
 * be chained, while the void ones end a chain. Most values can be read under several getter names
 * that all return the same field, so changing one field changes every alias. The nested LaceBorder
 * keeps the border outline both in SVG units and at drawing size.
 */
package mobi.alriro.lib.collage;

import android.graphics.Path;

import mobi.alriro.lib.collage.utils.ScaleConfig;

public class PuzzleExtras {
    /**
     * Both constants are 12; the layout fields below do not start from them and begin at 0f.
     */
    public static final int DEFAULT_SPACE_PADDING = 12;
    public static final int DEFAULT_LAYOUT_PADDING = 12;
    private boolean isoverlap;// 是否可以拖拽图片覆盖
    private int tWidth;
    private boolean shadowSelected;
    private boolean blurBackground;
    /**
     * Starts at 0, which hasImageIndex treats as no photo chosen.
     */
    private int blurImageNumber = 0;
    private boolean circular;
    private boolean isImageBackground;
    /**
     * This capitalized field is the one every background-name getter returns, and getBgImageIndex
     * parses its trailing digits.
     */
    private String ImageBgName;
    private boolean shapeRoundRect = false;
    private int shapeRadius;
    private boolean isMaskImage;
    private String maskImagePath;//蒙版路径
    /**
     * Starts at 1.0 until setScaleWH changes it; getRatio, getLayoutRatio, getAspectRatio and
     * getImageScale all return this same value.
     */
    private float scaleWH = 1.0f;//蒙版宽高比
    /**
     * Starts true, while the other boolean flags here start false.
     */
    private boolean isNeedScale = true;
    private ScaleConfig  scaleType = ScaleConfig.SCALE_BY_ORIGINAL;//模板的类型，从而决定是否将模板内容图片放大
    private boolean haveIcon;//是否有Icon图标
    private String iconImagePath;//Icon图标路径
    /**
     * All three start at 0f; getMargin, getPadding, getPaddingLayout and getRound return these
     * same fields as their getLayout counterparts.
     */
    private float layoutMargin,layoutPadding,layoutRound;//缩小，间距，圆角
    private boolean isSetPadding;//要不要整体增大padding
    /**
     * Null until set; setLaceBorder and setShapeInfo both write this one field.
     */
    private LaceBorder laceBorder;//花边参数设置
    private String templateName;//模板名称
    /**
     * An opaque int that this class never interprets; only getState and setState touch it.
     */
    private int state;

    public int gettWidth() {
        return tWidth;
    }

    /**
     * Returns this for chaining, as does every setter here declared with a PuzzleExtras return
     * type.
     */
    public PuzzleExtras settWidth(int tWidth) {
        this.tWidth = tWidth;
        return this;
    }

    public int getShapeRadius() {
        return shapeRadius;
    }

    public PuzzleExtras setShapeRadius(int shapeRadius) {
        this.shapeRadius = shapeRadius;
        return this;
    }

    public boolean isShapeRoundRect() {
        return shapeRoundRect;
    }

    /**
     * Returns void, so it cannot sit inside a chain of the builder-style setters.
     */
    public void setShapeRoundRect(boolean shapeRoundRect) {
        this.shapeRoundRect = shapeRoundRect;
    }

    public boolean isNeedScale() {
        return isNeedScale;
    }

    public void setNeedScale(boolean isNeedScale) {
        this.isNeedScale = isNeedScale;
    }

    public boolean isoverlap() {
        return isoverlap;
    }

    public PuzzleExtras setIsoverlap(boolean overlap) {
        isoverlap = overlap;
        return this;
    }

    public boolean shadowSelected() {
        return shadowSelected;
    }

    public PuzzleExtras setShadowSelected(boolean shadowSelected) {
        this.shadowSelected = shadowSelected;
        return this;
    }

    public boolean isBlurBackground() {
        return blurBackground;
    }

    public PuzzleExtras setBlurBackground(boolean blurBackground) {
        this.blurBackground = blurBackground;
        return this;
    }

    public int getBlurImageNumber() {
        return blurImageNumber;
    }

    public PuzzleExtras setBlurImageNumber(int blurImageNumber) {
        this.blurImageNumber = blurImageNumber;
        return this;
    }

    public boolean isCircular() {
        return circular;
    }

    public PuzzleExtras setCircular(boolean circular) {
        this.circular = circular;
        return this;
    }

    public boolean isImageBackground() {
        return isImageBackground;
    }

    public PuzzleExtras setIsImageBackground(boolean isImageBackground) {
        this.isImageBackground = isImageBackground;
        return this;
    }

    public String getImageBgName() {
        return ImageBgName;
    }

    /**
     * Writes the field read by getImageBgName and by all the background-name aliases further down.
     */
    public void setImageBgName(String imageBgName) {
        ImageBgName = imageBgName;
    }

    public boolean isMaskImage() {
        return isMaskImage;
    }

    public PuzzleExtras setIsMaskImage(boolean isMaskImage) {
        this.isMaskImage = isMaskImage;
        return this;
    }

    public String getMaskImagePath() {
        return maskImagePath;
    }

    public void setMaskImagePath(String maskImagePath) {
        this.maskImagePath = maskImagePath;
    }

    public float getScaleWH() {
        return scaleWH;
    }

    public PuzzleExtras setScaleWH(float scaleWH) {
        this.scaleWH = scaleWH;
        return this;
    }

    public boolean isSetPadding() {
        return isSetPadding;
    }

    public PuzzleExtras setIsSetPadding(boolean isSetPadding) {
        this.isSetPadding = isSetPadding;
        return this;
    }

    public boolean isHaveIcon() {
        return haveIcon;
    }

    public PuzzleExtras setHaveIcon(boolean haveIcon) {
        this.haveIcon = haveIcon;
        return this;
    }
    public String getIconImagePath() {
        return iconImagePath;
    }

    public PuzzleExtras setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
        return this;
    }

    public float getLayoutMargin() {
        return layoutMargin;
    }

    public void setLayoutMargin(float layoutMargin) {
        this.layoutMargin = layoutMargin;
    }

    public float getLayoutPadding() {
        return layoutPadding;
    }

    public void setLayoutPadding(float layoutPadding) {
        this.layoutPadding = layoutPadding;
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
    }

    public void setScaleType(ScaleConfig scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleConfig getScaleType() {
        return scaleType;
    }

    public void setLaceBorder(LaceBorder laceBorder) {
        this.laceBorder = laceBorder;
    }

    public LaceBorder getLaceBorder() {
        return laceBorder;
    }

    /** The names the collage screens keep the lace border (shape around the collage) under. */
    public LaceBorder getShapeInfo() {
        return laceBorder;
    }

    /**
     * Replaces the same field as setLaceBorder, so whichever of the two runs last wins.
     */
    public void setShapeInfo(LaceBorder laceBorder) {
        this.laceBorder = laceBorder;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * 花边参数设置类
     */
    // The names the editors, loaders and builders read these settings under.

    /** Whether the template has a background image (imageName). */
    public boolean isImageBg() {
        return isImageBackground;
    }

    /**
     * isImageBg, isUseImageBg, isUseResBg and hasBackground all return the isImageBackground flag
     * unchanged.
     */
    public boolean isUseImageBg() {
        return isImageBackground;
    }

    public boolean isUseResBg() {
        return isImageBackground;
    }

    public boolean hasBackground() {
        return isImageBackground;
    }

    /**
     * True only when the flag is set and a name is also present.
     */
    public boolean hasBgName() {
        return isImageBackground && ImageBgName != null;
    }

    /** The background image's name. */
    public String getBgImageName() {
        return ImageBgName;
    }

    public String getBackgroundName() {
        return ImageBgName;
    }

    public String getBgName() {
        return ImageBgName;
    }

    public String getBgResName() {
        return ImageBgName;
    }

    /** The number the background image's name ends with (1-based); 0 when it has none. */
    public int getBgImageIndex() {
        // The regex finds the last run of digits that is followed only by non-digits up to the
        // end. For example, "frame_12.png" gives 12, "bg3" gives 3 and "plain" gives 0. A digit
        // run too large for an int makes parseInt throw NumberFormatException.
        if (ImageBgName == null) return 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(ImageBgName);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    public boolean isBlurBg() {
        return blurBackground;
    }

    /** The photo (1-based) shown blurred behind the cells. */
    public int getBlurImageIndex() {
        return blurImageNumber;
    }

    /**
     * Both getBlurImageIndex and getImageIndex return blurImageNumber as stored, with no shift
     * from 1-based.
     */
    public int getImageIndex() {
        return blurImageNumber;
    }

    public boolean hasImageIndex() {
        // False when blur is off or when no photo is picked, because blurImageNumber starts at 0;
        // a negative number also counts as no photo.
        return blurBackground && blurImageNumber > 0;
    }

    /**
     * isShowShadow, supportsShadow, isShadow and isShadowAllowed all read shadowSelected.
     */
    public boolean isShowShadow() {
        return shadowSelected;
    }

    public boolean supportsShadow() {
        return shadowSelected;
    }

    /** The names the collage screens read the shadow choice under. */
    public boolean isShadow() {
        return shadowSelected;
    }

    public boolean isShadowAllowed() {
        return shadowSelected;
    }

    /**
     * The screen's state of the puzzle, handed on to the next puzzle when DisplayCollageView
     * switches puzzles (the template's own flags, such as its shadow, are not part of it).
     */
    public int getState() {
        return state;
    }

    /**
     * Chainable; the value is stored as given, with no range check.
     */
    public PuzzleExtras setState(int state) {
        this.state = state;
        return this;
    }

    /** Width over height of the template. */
    public float getRatio() {
        return scaleWH;
    }

    public float getLayoutRatio() {
        return scaleWH;
    }

    public float getAspectRatio() {
        return scaleWH;
    }

    public float getImageScale() {
        return scaleWH;
    }

    public float getMargin() {
        return layoutMargin;
    }

    public float getPadding() {
        return layoutPadding;
    }

    public float getRound() {
        return layoutRound;
    }

    /**
     * hasMask and hasMaskImage both read isMaskImage, while getMaskPath returns the path even when
     * that flag is false.
     */
    public boolean hasMask() {
        return isMaskImage;
    }

    public boolean hasMaskImage() {
        return isMaskImage;
    }

    public String getMaskPath() {
        return maskImagePath;
    }

    /** The template's grid width (tWidth). */
    public int getLayoutSize() {
        return tWidth;
    }

    /** The gap around each cell, as the pickers' previews apply it to their cells. */
    public float getPaddingLayout() {
        return layoutPadding;
    }

    /**
     * setName and setPuzzleName both forward to setTemplateName, so either one overwrites the same
     * name.
     */
    public void setName(String name) {
        setTemplateName(name);
    }

    public void setPuzzleName(String name) {
        setTemplateName(name);
    }

    /**
     * Keeps two outlines: laceBorderPath in the SVG's own units and laceBorderDrawPath at the size
     * it is drawn. It also holds the SVG's width and height and a content padding. The short alias
     * methods write the same fields as the long-named ones, so both namings change one shared
     * value.
     */
    public static class  LaceBorder{
        private Path laceBorderPath;//花边路径
        private String laceSVGPath;//花边svg路径
        private Path laceBorderDrawPath;//最后绘制花哪一块联通域路径
        /**
         * Also read back through getStrokeWidth, so this one value serves as both the content
         * padding and the stroke width.
         */
        private float laceContentPadding;
        private float svgWidth;
        private float svgHeight;

        public void setLaceBorderPath(Path laceBorderPath) {
            this.laceBorderPath = laceBorderPath;
        }

        public void setLaceBorderDrawPath(Path laceBorderDrawPath) {
            this.laceBorderDrawPath = laceBorderDrawPath;
        }

        public  Path getLaceBorderDrawPath() {
            return laceBorderDrawPath;
        }

        public void setSvgHeight(float svgHeight) {
            this.svgHeight = svgHeight;
        }

        public void setSvgWidth(float svgWidth) {
            this.svgWidth = svgWidth;
        }

        public Path getLaceBorderPath() {
            return laceBorderPath;
        }

        public void setLaceContentPadding(float laceContentPadding) {
            this.laceContentPadding = laceContentPadding;
        }

        public float getLaceContentPadding() {
            return laceContentPadding;
        }

        public void setLaceSVGPath(String laceSVGPath) {
            this.laceSVGPath = laceSVGPath;
        }

        public String getLaceSVGPath() {
            return laceSVGPath;
        }

        public float getSvgWidth() {
            return svgWidth;
        }

        public float getSvgHeight() {
            return svgHeight;
        }

        /** The names the collage view reads and writes the lace under: the outline at view size. */
        public Path getPath() {
            return laceBorderDrawPath;
        }

        /**
         * Replaces the same draw outline that getLaceBorderDrawPath returns.
         */
        public void setPath(Path path) {
            this.laceBorderDrawPath = path;
        }

        /** The outline in the SVG's own units. */
        public Path getOriginalPath() {
            return laceBorderPath;
        }

        public void setOriginalPath(Path path) {
            this.laceBorderPath = path;
        }

        public void setSourcePath(String svgPath) {
            this.laceSVGPath = svgPath;
        }

        public float getWidth() {
            return svgWidth;
        }

        public void setWidth(float width) {
            this.svgWidth = width;
        }

        /**
         * There is no getHeight counterpart; the height can be read back only through
         * getSvgHeight.
         */
        public void setHeight(float height) {
            this.svgHeight = height;
        }

        /** The lace's stroke width, which sets the gap between the lace and the cells. */
        public float getStrokeWidth() {
            return laceContentPadding;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.laceContentPadding = strokeWidth;
        }

    }
}

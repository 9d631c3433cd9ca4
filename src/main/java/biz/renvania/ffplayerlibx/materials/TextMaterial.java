/*
 * Holds the styling state of one on-screen text item and draws it into a 2D canvas texture that is
 * sized to the render canvas and calls back into drawText. Most setters store a value and then ask
 * a renderer to rebuild. updateLocked runs the style renderer's update, updateStyleLocked runs its
 * updateStyle, and updateTextLocked runs the text renderer's update. All three take the same
 * ReentrantLock as drawText, so a rebuild and a draw never run at the same time. Start, end, move
 * and play-time events are forwarded to both renderers. Cloning and memento restore copy
 * properties with updates switched off, then rebuild once, while writeMemento stores the same
 * properties and encodes some booleans as 1/2 codes.
 */
package biz.renvania.ffplayerlibx.materials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.BorderAdjustable;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import mobi.alriro.ffplayerlib.player.AppContext;
import appconfig.FontProvider;
import util.DensityUtils;
import mobi.alriro.animtext.AnimText;
import mobi.alriro.animtext.StandardTextLayerStyle;
import mobi.alriro.animtext.TextLayerStyle;
import mobi.alriro.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import mobi.alriro.lib.instatextview.text.TextDrawer.TEXTALIGN;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import textrenderer.AnimTextStyleRenderer;
import textrenderer.DefaultTextRenderer;
import textrenderer.ModelRegistry;
import textrenderer.StyleRenderer;
import textrenderer.TextRenderer;

/**
 * Implements the border-drag interface through xStretch and yStretch, which widen or narrow the
 * shape relative to the measured text size rather than changing the font size.
 */
public class TextMaterial extends MaterialGroup implements BorderAdjustable {
    /**
     * Assigned as a side effect of the defaultTextSize field initializer below, which stores
     * AppContext.context here before converting 12dp to pixels; getContext returns this value.
     */
    protected Context context;

    /**
     * 阴影对齐文字的方式意
     */
    protected SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    /**
     * 水平对齐文本的方式
     */
    private TEXTALIGN align = TEXTALIGN.LEFT;
    /**
     * 水平的文本布局
     */
    private int horTextGravity = Gravity.CENTER_HORIZONTAL;
    /**
     * 竖直的文本布局
     */
    private int verTextGravity = Gravity.CENTER_VERTICAL;
    /**
     * 文本透明度
     */
    protected float opacity = 255;
    /**
     * 文字颜色
     */
    protected int textColor = Color.WHITE;
    /**
     * 阴影颜色，默认黑色，阴影默认关闭
     */
    protected int shadowColor = Color.BLACK;
    /**
     * 文字边颜色，默认黑色
     */
    protected int borderColor = Color.BLACK;
    /**
     * 文字边宽度，默认0
     */
    protected float borderWidth = 0;

    /**
     * 文字边透明度
     */
    protected int borderAlpha = 0;

    /**
     * 字符透明
     */
    protected int textAlpha = 255;

    /**
     * 阴影清洗度,默认30
     */
    protected float radiusShadow = 30.0f;

    /**
     * 底色 默认黑色
     */
    protected int bgColor = Color.BLACK;

    /**
     * 底色透明度
     */
    protected int bgAlpha = 0;

    /**
     * 圆角度数，默认0
     */
    protected int bgRound = 0;

    /**
     * 底色描边
     */
    protected int bgStrokeWidth = 0;
    /**
     * 虚线
     */
    protected boolean bgDash = false;
    /**
     * 文本阴影X偏移距离
     */
    private int dxShadow;
    /**
     * 文本阴影Y偏移距离
     */
    private int dyShadow;
    /**
     * 文本串是否被锁定,默认false
     */
    private boolean locked = false;
    /**
     * 文本大小，单位像素px
     */
    private float textSize = -1;
    /**
     * 字间距
     */
    private float letterSpacing;
    /**
     * 文字弯曲
     */
    private float curveValue;
    /**
     * 文本的宽度，高度
     */
    private float textWidth = -1;
    /**
     * Both start at -1 until set. The border-drag methods keep textWidth + xStretch and textHeight
     * + yStretch at 10 or more, and drawText divides the shape size by these values when a stretch
     * is active.
     */
    private float textHeight = -1;
    /**
     * 行距偏移
     */
    private int lineSpaceOffset = 0;
    /**
     * 文字间距，横为水平字间距，竖为竖直字距
     */
    private int textSpaceOffset = 0;
    /**
     * 文字倾斜
     */
    private float skew;
    /**
     * 横纵坐标偏移
     */
    private float offsetX;
    /**
     * writeMemento casts both offsets to int, so an offset of 2.7 is saved as 2.
     */
    private float offsetY;
    /**
     * 是否镜像，翻转
     */
    private boolean mirror, flip;
    /**
     * 字体是否加粗
     */
    private boolean bold;
    /**
     * 字体是否倾斜
     */
    private boolean incline;
    /**
     * 是否带划线
     */
    private boolean underLine, dashedLine;
    /**
     * 是否带删除线
     */
    private boolean strikeThrough;


    /**
     * 画布宽度
     */
    private int canvasWidth = 2000;

    /**
     * Shared by drawText and the three update*Locked methods. Each waits at most 100 ms with
     * tryLock and quietly skips its work if the lock isn't obtained, so under contention a frame
     * or a rebuild can be dropped.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 文本是否可用
     */
    private boolean enabled = true;

    /**
     * 存储文本信息的结构
     */
    protected CharSequence text;

    /**
     * 字体
     */

    protected Typeface typeface;

    /**
     * 字体的名称
     */
    private String fontName;

    /**
     * 默认文字大小
     */
    protected float defaultTextSize = DensityUtils.dp2px(context = AppContext.context, 12.0f);

    /**
     * 文本纹理
     */
    private String textureName;

    /**
     * 文本边纹理
     */
    private String borderTextureName;

    /**
     * 文本底框纹理
     */
    private String labelTextureName;

    /**
     * 是否允许更新
     */
    private boolean updateEnabled = true;

    /**
     * 是否使用背景色
     */
    protected boolean useBackground;

    /**
     * 文字拉伸
     */
    private float xStretch;
    /**
     * Extra size added to the measured text by the border-drag methods. Zero means unstretched,
     * and drawText applies its stretch scale only when either value is non-zero.
     */
    private float yStretch;

    /**
     * 是否自动调整文字大小
     */
    private boolean adjustTextSize = true;

    /**
     * 调整的宽和高
     */
    private float adjustShapeWidth = -1;

    /**
     * -1 means unset. applyMemento maps any stored value of zero or less back to -1.
     */
    private float adjustShapeHeight = -1;

    /**
     * Setting any of these bitmaps triggers updateLocked. A clone receives the same Bitmap
     * references, not copies.
     */
    private Bitmap maskBitmap;
    private Bitmap borderBitmap;
    private Bitmap bgBitmap;

    /**
     * Asset path passed to the font provider in the constructor. When it resolves, it also becomes
     * fontName; otherwise fontName is "DEFAULT".
     */
    private String fontPath = "font/01_arial_bold.ttf";

    /**
     * Replaced by the object passed to onUpdatePlayTime, and exposed to the renderers through
     * getPlayTime.
     */
    private PlayTime playTime = new PlayTime();

    /**
     * Raw list. The style helpers below cast each element to StandardTextLayerStyle, so any other
     * element type fails with ClassCastException.
     */
    private List textLayerStyles = new ArrayList<>();

    /**
     * The style renderer can be swapped between AnimTextStyleRenderer and ModelRegistry on memento
     * restore. getAnimText yields an AnimText only while it is an AnimTextStyleRenderer.
     */
    private TextRenderer textRenderer;
    private StyleRenderer styleRenderer;
    /**
     * Used by updateCurrentStyleChar to locate the selected style's index in textLayerStyles.
     */
    private StandardTextLayerStyle currentStyle;
    protected boolean borderEnabled;

    /**
     * Offscreen canvas texture whose redraws run drawText through the callback registered in the
     * constructor.
     */
    protected Canvas2dTexture viewport;

    /**
     * 文本素材构造方法，初始化文本大小、颜色等
     */
    public TextMaterial() {
        super();
        // Sized from the render manager's canvas size at the time of construction.
        Point point = RenderManager.getInstance().getCanvasSize();
        viewport = new Canvas2dTextureVir(point.x, point.y);

        viewport.setCanvasCallBack(this::drawText);

        //默认文字大小150
        setTextSizeValue(150f);

        FontProvider fontProvider = AppContext.fontProvider;
        // A missing provider, or a font it cannot return, falls back to Typeface.DEFAULT with the
        // name "DEFAULT".
        Typeface tf = fontProvider != null ? fontProvider.getTypeface(fontPath) : null;
        typeface = tf != null ? tf : Typeface.DEFAULT;
        fontName = tf != null ? fontPath : "DEFAULT";

        //判断是否是右到左：阿拉伯语则右对齐
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            align = TEXTALIGN.RIGHT;
        }
        // Created last so that both renderers receive a fully set-up material; every update and
        // draw path depends on them.
        textRenderer = new DefaultTextRenderer(this);
        styleRenderer = new AnimTextStyleRenderer(this);
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // Blank instance that the base class fills through onClone.
        return new TextMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {

        return new TextMaterialMeo();
    }

    @Override
    protected void onIniMaterial() {

    }


    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        // The base part is written first. A memento that is not a TextMaterialMeo receives only
        // that base data. Otherwise the material's own fields are written, followed by each
        // renderer's part.
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextMaterialMeo)) {
            return;
        }

        TextMaterialMeo textMaterialMeo = (TextMaterialMeo) materialPartMeo;
        writeMemento(textMaterialMeo);

        styleRenderer.onCreateMemento(textMaterialMeo);
        textRenderer.onCreateMemento(textMaterialMeo);


    }

    /**
     * 把参数写入备忘录
     *
     * @param textMaterialMeo 文本备忘录
     */
    private void writeMemento(TextMaterialMeo textMaterialMeo) {
        // Copies each property through its getter. The order does not matter here because the
        // memento setters only store values.
        textMaterialMeo.setCharSequence(getText());
        textMaterialMeo.setCanvasWidth(getCanvasWidth());

        textMaterialMeo.setShadowAlign(getShadowAlign());
        textMaterialMeo.setAlign(getAlign());
        textMaterialMeo.setTextAlpha(getTextAlpha());
        textMaterialMeo.setTextColor(getTextColor());
        textMaterialMeo.setShadowColor(getShadowColor());
        textMaterialMeo.setDxShadow(getDxShadow());
        textMaterialMeo.setDyShadow(getDyShadow());
        textMaterialMeo.setRadiusShadow(getRadiusShadow());
        textMaterialMeo.setTextWidth(getTextWidth());
        textMaterialMeo.setTextHeight(getTextHeight());
        textMaterialMeo.setHorTextGravity(getHorTextGravity());
        textMaterialMeo.setVerTextGravity(getVerTextGravity());

        textMaterialMeo.setBgColor(getBgColor());
        textMaterialMeo.setBgAlpha(getBgAlpha());
        textMaterialMeo.setBgRound(getBgRound());
        textMaterialMeo.setBgStrokeWidth(getBgStrokeWidth());
        textMaterialMeo.setBgDash(isBgDash());

        textMaterialMeo.setSkew(getSkew());

        textMaterialMeo.setTextSpaceOffset(getTextSpaceOffset());
        textMaterialMeo.setLineSpaceOffset(getLineSpaceOffset());
        textMaterialMeo.setTextSize(getTextSize());

        textMaterialMeo.setBorderAlpha(getBorderAlpha());

        textMaterialMeo.setFlip(isFlip());
        textMaterialMeo.setMirror(isMirror());

        textMaterialMeo.setCurveValue(getCurveValue());
        textMaterialMeo.setLetterSpacing(getLetterSpacing());

        textMaterialMeo.setBold(isBold());
        textMaterialMeo.setDashedLine(isDashedLine());
        textMaterialMeo.setUnderLine(isUnderLine());
        textMaterialMeo.setIncline(isIncline());
        // Truncated to int, so fractional offsets lose their fraction on save.
        textMaterialMeo.setOffsetX(((int) getOffsetX()));
        textMaterialMeo.setOffsetY(((int) getOffsetY()));

        // Rounded to the nearest integer, so a width of 2.5 is saved as 3.
        textMaterialMeo.setBorderWidth(Math.round(getBorderWidth()));

        // Booleans are saved as 2 for true and 1 for false. applyMemento treats only 2 as true,
        // and for isUseBackground it treats 0 as "not stored".
        textMaterialMeo.setAdjustTextSize(isAdjustTextSize() ? 2 : 1);
        textMaterialMeo.setAdjustShapeWidth(adjustShapeWidth);
        textMaterialMeo.setAdjustShapeHeight(adjustShapeHeight);

        //文字是否使用背景色
        textMaterialMeo.setIsUseBackground(isUseBackground() ? 2 : 1);

        //文字拉伸
        textMaterialMeo.setXStretch(xStretch);
        textMaterialMeo.setYStretch(yStretch);

        //只有启用边框时才写入边框颜色
        if (hasBorder()) {
            textMaterialMeo.setBorderColor(getBorderColor());
            textMaterialMeo.setBorderEnabled(true);
        }

        textMaterialMeo.setFontName(getFontName());

        textMaterialMeo.setTextureName(getTextureName());

        textMaterialMeo.setBorderTextureName(getBorderTextureName());
        textMaterialMeo.setLabelTextureName(getLabelTextureName());


        // Each style is saved as its own memento through createMemento, in list order, so restore
        // can rebuild them at the same indices.
        if (getTextLayerStyles() != null) {
            List<TextLayerStyle> listStyle = new ArrayList<>();
            List<StandardTextLayerStyle> layerStyles = getTextLayerStyles();

            for (int i = 0; i < layerStyles.size(); i++) {
                StandardTextLayerStyle textLayerStyle = layerStyles.get(i);
                listStyle.add(textLayerStyle.createMemento());
            }
            textMaterialMeo.setTextLayerStyles(listStyle);
        }
    }

    /**
     * 设置文本串内容
     *
     * @param sequence 文本串内容
     */
    public void setText(CharSequence sequence) {
        // A null argument is ignored and the old text is kept.
        if (sequence == null) {
            return;
        }
        // String.valueOf turns the sequence into a plain String before trimming, so styling spans
        // are not kept and "  Hi  " is stored as "Hi".
        setCharSequence(String.valueOf(sequence).trim());

        // Goes through updateStyleLocked, so both the lock and updateEnabled apply here.
        updateStyleLocked();
    }


    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // Stores the time, forwards it to both renderers, then asks the viewport to redraw at that
        // timestamp, which runs drawText.
        this.playTime = playTime;
        styleRenderer.onUpdatePlayTime(playTime);
        textRenderer.onUpdatePlayTime(playTime);
        viewport.requestUpdate(playTime.getTimestamp());
    }


    @Override
    public boolean moveLeftBorder(float xDistance) {
        // Dragging the left edge by a negative distance widens the text by twice that distance:
        // xDistance -5 adds 10 to xStretch. The clamp keeps the width at least 10. With textWidth
        // 100 and xStretch -95, the stretched width would be 5, so xStretch becomes 10 - 100 =
        // -90.
        xStretch += -xDistance * 2;
        if (getTextWidth() + xStretch < 10) {
            xStretch = 10 - getTextWidth();
        }
        updateShape();

        return true;
    }

    @Override
    public boolean moveRightBorder(float xDistance) {
        // Mirror of moveLeftBorder: a positive xDistance widens the text, again by twice the
        // distance and with the same 10-unit minimum.
        xStretch += xDistance * 2;
        if (getTextWidth() + xStretch < 10) {
            xStretch = 10 - getTextWidth();
        }
        updateShape();

        return true;
    }

    @Override
    public boolean moveTopBorder(float yDistance) {
        // A positive yDistance adds twice its value to yStretch, the opposite sign from
        // moveBottomBorder. The stretched height never drops below 10.
        yStretch += yDistance * 2;
        if (getTextHeight() + yStretch < 10) {
            yStretch = 10 - getTextHeight();
        }
        updateShape();

        return true;
    }

    @Override
    public boolean moveBottomBorder(float yDistance) {
        // A negative yDistance grows the height by twice the distance, for example -4 adds 8. The
        // same minimum height of 10 applies.
        yStretch += -yDistance * 2;
        if (getTextHeight() + yStretch < 10) {
            yStretch = 10 - getTextHeight();
        }
        updateShape();

        return true;
    }


    /**
     * The shape is resized to the text size plus stretch, measured against the parent's interior
     * size, only when there is a parent. notifyUpdateShape runs in either case.
     */
    public void updateShape() {
        BaseMaterial parent = getParent();
        if (parent != null) {
            float lastW = parent.getInteriorWidth();
            float lastH = parent.getInteriorHeight();
            getShape().updateSize(getTextWidth() + xStretch, getTextHeight() + yStretch, lastW, lastH);
        }
        notifyUpdateShape();
    }

    @Override
    protected void onChangedChildCount() {
    }

    @Override
    protected void onChangedMaterialsCount() {
    }

    @Override
    protected void onSetStartTime(long startTime) {
        // Base bookkeeping runs first, then both renderers receive the new start time.
        super.onSetStartTime(startTime);
        styleRenderer.onSetStartTime(startTime);
        textRenderer.onSetStartTime(startTime);
    }

    @Override
    protected void onSetEndTime(long endTime) {
        // Same order as onSetStartTime: the base class first, then the renderers.
        super.onSetEndTime(endTime);
        styleRenderer.onSetEndTime(endTime);
        textRenderer.onSetEndTime(endTime);
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        // Double dispatch: the visitor receives this material through its text-specific callback.
        visitor.onTextMaterial(this);
    }

    @Override
    public TextMaterial splitByTime(long splitTime) {
        return (TextMaterial) super.splitByTime(splitTime);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public TextMaterial clone() {
        return (TextMaterial) super.clone();
    }

    @Override
    protected void onClone(BaseMaterial cloneMaterial) {
        // Order matters here. First the properties are copied with updates off. Then the renderers
        // are replaced with copies bound to the clone. Only then are the three rebuilds run, so
        // they act on the copied renderers and not on the ones the clone's constructor created.
        super.onClone(cloneMaterial);
        if (!(cloneMaterial instanceof TextMaterial)) {
            return;
        }

        TextMaterial cloneObj = (TextMaterial) cloneMaterial;

        copyPropertiesTo(cloneObj);
        cloneObj.setStyleRenderer(styleRenderer.copy(cloneObj));
        cloneObj.setTextRenderer(textRenderer.copy(cloneObj));
        cloneObj.updateStyleLocked();
        cloneObj.updateLocked();
        cloneObj.updateTextLocked();

    }

    private void copyPropertiesTo(TextMaterial cloneObj) {
        // disableUpdate mutes updateLocked and updateStyleLocked during the setter calls below.
        // updateTextLocked ignores the flag, so setters such as setBgColor still rebuild the
        // clone's text each time.
        cloneObj.disableUpdate();

        cloneObj.setCharSequence(getText());
        cloneObj.setCanvasWidth(getCanvasWidth());

        cloneObj.setTextWidth(getTextWidth());
        cloneObj.setTextHeight(getTextHeight());

        cloneObj.setVerTextGravity(getVerTextGravity());
        cloneObj.setHorTextGravity(getHorTextGravity());
        cloneObj.setLineSpaceOffset(getLineSpaceOffset());
        cloneObj.setTextSpaceOffset(getTextSpaceOffset());
        // Uses the raw setter so the clone's adjustTextSize is not cleared the way setTextSize
        // would clear it; the flag is copied directly further down.
        cloneObj.setTextSizeValue(getTextSize());

        cloneObj.setTextAlign(getAlign());
        cloneObj.setTypeface(getTypeface(), getFontName());
        cloneObj.setShadowAlign(getShadowAlign());

        cloneObj.setTextColor(getTextColor());
        cloneObj.setTextAlpha(getTextAlpha());
        cloneObj.setShadowColor(getShadowColor());
        // setBorderColor clears the clone's borderTextureName, and setBgColor clears
        // labelTextureName. The texture names therefore have to be copied after these calls, as
        // they are below.
        cloneObj.setBorderColor(getBorderColor());
        cloneObj.setRadiusShadow(getRadiusShadow());
        cloneObj.setBorderEnabled(hasBorder());

        cloneObj.setUseBackground(useBackground);
        // When no background is in use, the clone's background colour becomes transparent whatever
        // the source colour was.
        cloneObj.setBgColor(useBackground ? getBgColor() : Color.TRANSPARENT);
        cloneObj.setBgAlpha(getBgAlpha());
        cloneObj.setBgRound(getBgRound());


        cloneObj.setLocked(isLocked());

        cloneObj.setBorderAlpha(getBorderAlpha());

        cloneObj.setFlip(isFlip());
        cloneObj.setMirror(isMirror());

        cloneObj.setCurveValue(getCurveValue());
        cloneObj.setDxShadow(getDxShadow());
        cloneObj.setDyShadow(getDyShadow());

        cloneObj.setDashedLine(isDashedLine());

        cloneObj.setLetterSpacing(getLetterSpacing());
        cloneObj.setUnderLine(isUnderLine());
        cloneObj.setIncline(isIncline());
        cloneObj.setBold(isBold());

        cloneObj.setSkew(getSkew());
        cloneObj.setBgDash(isBgDash());
        cloneObj.setBgStrokeWidth(getBgStrokeWidth());

        cloneObj.setOffsetX(getOffsetX());
        cloneObj.setOffsetY(getOffsetY());
        cloneObj.setBorderWidth(getBorderWidth());

        cloneObj.adjustTextSize = adjustTextSize;
        cloneObj.adjustShapeWidth = adjustShapeWidth;
        cloneObj.adjustShapeHeight = adjustShapeHeight;

        cloneObj.setTextureName(getTextureName());

        cloneObj.setBorderTextureName(getBorderTextureName());
        cloneObj.setLabelTextureName(getLabelTextureName());

        // The same Bitmap objects are shared between the source and the clone.
        cloneObj.setMaskBitmap(getMaskBitmap());
        cloneObj.setBorderBitmap(getBorderBitmap());
        cloneObj.setBgBitmap(getBgBitmap());


        // Assigned directly, without calling updateShape; the clone's shape comes from the base
        // clone.
        cloneObj.xStretch = xStretch;
        cloneObj.yStretch = yStretch;


        // Each style is copied, so later edits to the clone's styles leave the source's styles
        // untouched.
        if (getTextLayerStyles() != null) {
            List<StandardTextLayerStyle> layerStyles = new ArrayList<>();
            List<StandardTextLayerStyle> listStyle = getTextLayerStyles();

            for (int i = 0; i < listStyle.size(); i++) {
                StandardTextLayerStyle textLayerStyle = listStyle.get(i);
                layerStyles.add(textLayerStyle.copy());
            }
            cloneObj.setTextLayerStyles(layerStyles);
        }

        // Turns updates back on without rebuilding; onClone runs the rebuilds afterwards.
        cloneObj.enableUpdate();

    }

    @Override
    protected void onMove(long moveTime) {
        // Base move first, then both renderers are told about the move.
        super.onMove(moveTime);
        styleRenderer.onMove();
        textRenderer.onMove();
    }


    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextMaterialMeo)) {
            return;

        }
        TextMaterialMeo meo = (TextMaterialMeo) materialPartMeo;

        // The text is set first with the raw setter, without trimming or a rebuild.
        setCharSequence(meo.getCharSequence());

        // The style renderer depends on the stored curve. A non-zero curve installs a
        // ModelRegistry unless one is already in place, and a zero curve replaces an
        // AnimTextStyleRenderer with a fresh one. For example, restoring a curve of 0.3 onto a
        // material that uses AnimTextStyleRenderer switches it to ModelRegistry.
        float curveValue = meo.getCurveValue();
        if (curveValue == 0 && styleRenderer instanceof AnimTextStyleRenderer) {
            styleRenderer = new AnimTextStyleRenderer(this);

        }
        if (curveValue != 0 && !(styleRenderer instanceof ModelRegistry)) {
            styleRenderer = new ModelRegistry(this);
        }

        // The fields are applied before the renderers restore their own parts, so the renderers
        // read restored values. One style rebuild and one text rebuild then follow.
        applyMemento(meo);

        styleRenderer.onRestoreFromMemento(meo);
        textRenderer.onRestoreFromMemento(meo);


        updateStyleLocked();
        updateTextLocked();


    }

    /**
     * 尝试从备忘录中恢复
     *
     * @param meo 文字备忘录
     */
    private void applyMemento(TextMaterialMeo meo) {
        // Width, height and stretch are stored directly. No shape update or rebuild happens here.
        float textWidth = meo.getTextWidth();
        float textHeight = meo.getTextHeight();
        disableUpdate();
        setTextWidth(textWidth);

        setTextHeight(textHeight);
        xStretch = meo.getXStretch();
        yStretch = meo.getYStretch();
        //未设置对齐时默认居中
        int horTextGravity = meo.getHorTextGravity();
        // A stored gravity of 0 becomes Gravity.CENTER on both axes, even though a new material
        // defaults to CENTER_HORIZONTAL and CENTER_VERTICAL.
        if (horTextGravity == 0) {
            horTextGravity = Gravity.CENTER;
        }
        setHorTextGravity(horTextGravity);
        int verTextGravity = meo.getVerTextGravity();
        if (verTextGravity == 0) {
            verTextGravity = Gravity.CENTER;
        }
        setVerTextGravity(verTextGravity);
        setTextSpaceOffset(meo.getTextSpaceOffset());
        setLineSpaceOffset(meo.getLineSpaceOffset());

        // A stored size of 0 becomes -1. The raw setter is used so that adjustTextSize is decided
        // only by the stored flag further down.
        setTextSizeValue(meo.getTextSize() == 0 ? -1 : meo.getTextSize());

        setTextAlign(meo.getAlign());

        FontProvider fontProvider = AppContext.fontProvider;
        // Without a font provider, the typeface and font name keep their current values.
        if (fontProvider != null) {
            setTypeface(fontProvider.getTypeface(meo.getFontName()), meo.getFontName());
        }

        setStartTime(meo.getStartTime());
        setEndTime(meo.getEndTime());

        // writeMemento stores the border colour and flag only while the border is enabled. A draft
        // saved without the flag has only the colour, where -1 means the border is off.
        boolean isBorder = meo.isBorderEnabled() || meo.getBorderColor() != -1;
        setBorderEnabled(isBorder);

        setTextColor(meo.getTextColor());
        setTextAlpha(meo.getTextAlpha());
        setShadowColor(meo.getShadowColor());
        setDxShadow(meo.getDxShadow());
        setDyShadow(meo.getDyShadow());
        setRadiusShadow(meo.getRadiusShadow());


        setShadowAlign(meo.getShadowAlign());

        // setBorderColor clears borderTextureName and setBgColor clears labelTextureName. Both are
        // restored near the end of this method, after those calls.
        setBorderColor(meo.getBorderColor());

        setBgColor(meo.getBgColor());
        setBgAlpha(meo.getBgAlpha());
        setBgRound(meo.getBgRound());
        setBgStrokeWidth(meo.getBgStrokeWidth());
        setBgDash(meo.isBgDash());

        setSkew(meo.getSkew());

        setBorderAlpha(meo.getBorderAlpha());

        setMirror(meo.isMirror());
        setFlip(meo.isFlip());

        setCurveValue(meo.getCurveValue());

        setLetterSpacing(meo.getLetterSpacing());

        setBold(meo.isBold());
        setIncline(meo.isIncline());
        setUnderLine(meo.isUnderLine());
        setDashedLine(meo.isDashedLine());

        setOffsetX(meo.getOffsetX());
        setOffsetY(meo.getOffsetY());

        setBorderWidth(meo.getBorderWidth());

        // Only the code 2 means true, so a stored 1 or a missing 0 both give false.
        setAdjustTextSize(meo.getAdjustTextSize() == 2);
        // Values of zero or less become -1: a stored 0 or -5 gives -1, while 120 stays 120.
        adjustShapeWidth = meo.getAdjustShapeWidth() <= 0 ? -1 : meo.getAdjustShapeWidth();
        adjustShapeHeight = meo.getAdjustShapeHeight() > 0 ? meo.getAdjustShapeHeight() : -1;

        //文字是否使用背景色
        if (meo.getIsUseBackground() == 0) {
            setUseBackground(getBgColor() != Color.TRANSPARENT);
        } else {
            setUseBackground(meo.getIsUseBackground() == 2);
        }

        setTextureName(meo.getTextureName());

        setBorderTextureName(meo.getBorderTextureName());
        setLabelTextureName(meo.getLabelTextureName());

        // Each style is rebuilt from its memento into a new StandardTextLayerStyle. A null list
        // leaves the current styles in place.
        List<TextLayerStyle> listStyle = meo.getTextLayerStyles();
        if (listStyle != null) {
            List<StandardTextLayerStyle> layerStyles = new ArrayList<>(listStyle.size());
            for (int i = 0; i < listStyle.size(); i++) {
                StandardTextLayerStyle textLayerStyle;

                TextLayerStyle originObj = listStyle.get(i);

                textLayerStyle = new StandardTextLayerStyle();
                textLayerStyle.onRestoreFromMemento(originObj);

                layerStyles.add(textLayerStyle);
            }
            setTextLayerStyles(layerStyles);
        }
        // Turns updates back on without rebuilding; onRestoreFromMemento performs the rebuilds.
        enableUpdate();
    }


    /**
     * 文本素材的绘制过程
     *
     * @param canvas 要在其上进行绘制的画布
     */
    public void drawText(Canvas canvas) {

        // Every canvas change below is undone by the restoreToCount at the end, including when the
        // lock is not obtained and nothing is drawn.
        int saveCount = canvas.save();

        // The parent layout is applied first, so the following translate, scale and rotate values
        // are in the parent's interior units rather than canvas pixels.
        applyParentLayout(canvas);

        applyTransform(canvas);

        if (mirror) {
            // Mirroring about the shape centre: with a shape width of 200, a point at x = 0 moves
            // to x = 200.
            canvas.scale(-1, 1, getShapeWidth() / 2, getShapeHeight() / 2);
        }
        if (flip) {
            canvas.scale(1, -1, getShapeWidth() / 2, getShapeHeight() / 2);
        }

        boolean lockObtained = false;
        try {
            // If the lock cannot be taken within 100 ms, this frame draws nothing for the text.
            lockObtained = lock.tryLock(100, TimeUnit.MILLISECONDS);

            if (lockObtained) {
            // The text renderer draws before the stretch scale, so only the style renderer's
            // output is stretched.
            textRenderer.draw(canvas);

            //拉伸时按形状与文本尺寸之比缩放
            if (xStretch != 0 || yStretch != 0) {
                // Scales by the ratio of shape size to measured text size. A shape width of 300
                // over a text width of 200 gives a horizontal factor of 1.5.
                canvas.scale(getShapeWidth() / getTextWidth(), getShapeHeight() / getTextHeight());
            }


            //绘制文本处理过程
            styleRenderer.draw(canvas);
            }

        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers further up can still see it.
            Thread.currentThread().interrupt();
        } finally {
            if (lockObtained) {
                lock.unlock();
            }
        }

        canvas.restoreToCount(saveCount);
    }

    private void applyTransform(Canvas canvas) {
        // Translation is applied first. Scale and rotation both pivot on the shape centre, for
        // example (100, 50) for a 200 x 100 shape.
        Transform transform = getTransform();

        float[] translate = transform.getTranslate();
        float[] scale = transform.getScale();
        float rotate = transform.getRotate();
        canvas.translate(translate[0], translate[1]);

        canvas.scale(scale[0], scale[1], getShapeWidth() / 2.0f, getShapeHeight() / 2.0f);

        canvas.rotate(rotate, getShapeWidth() / 2.0f, getShapeHeight() / 2.0f);
    }

    /**
     * 应用父布局
     *
     * @param canvas 绘制画布
     */
    private void applyParentLayout(Canvas canvas) {
        // Does nothing without a parent. A null vertex 0 still applies the scale but skips the
        // translation.
        BaseMaterial parent = getParent();
        if (parent != null) {

            float canvasW = canvas.getWidth();
            float canvasH = canvas.getHeight();
            float rW = parent.getInteriorWidth();
            float rH = parent.getInteriorHeight();
            // Maps parent interior units to canvas pixels. A 1080-pixel-wide canvas over a
            // 540-unit interior gives an x scale of 2.
            canvas.scale(canvasW / rW, canvasH / rH);

            Vertex3d posXy = getShape().getVertex(0);
            if (posXy != null) {
                // Vertex 0 is in parent-centred coordinates with y pointing up, and is converted
                // to a top-left origin with y pointing down. In a 540 x 960 interior, a vertex at
                // (10, 20) translates to (280, 460).
                canvas.translate(rW / 2 + posXy.getX(), rH / 2 - posXy.getY());
            }
        }
    }

    /**
     * 禁用更新，标记更新不可用
     */
    public void disableUpdate() {
        // Mutes only updateLocked and updateStyleLocked, not updateTextLocked or
        // setAdjustShapeSize. It stays in effect until enableUpdate is called.
        this.updateEnabled = false;
    }

    /**
     * 启用更新，标记更新可用
     */
    public void enableUpdate() {
        // Does not rebuild anything itself; callers trigger the rebuilds afterwards.
        this.updateEnabled = true;
    }

    /**
     * 更新操作，只需要重新绘制一下就可以更新
     */
    public void updateLocked() {
        // Used by setters for colours, shadow, border, alpha, skew, decoration flags and bitmaps.
        // It does nothing while updates are disabled or while the lock is busy for more than 100
        // ms.
        if (updateEnabled) {
            boolean lockObtained = false;
            try {

                lockObtained = lock.tryLock(100, TimeUnit.MILLISECONDS);

                if (lockObtained) {
                    styleRenderer.update();
                }


            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } finally {
                if (lockObtained) {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Same locking pattern as updateLocked, but it calls updateStyle. It is used by setters for
     * size, font, alignment, gravity, spacing, offsets and curve.
     */
    public void updateStyleLocked() {
        if (updateEnabled) {

            boolean lockObtained = false;
            try {
                lockObtained = lock.tryLock(100, TimeUnit.MILLISECONDS);

                if (lockObtained) {
                    styleRenderer.updateStyle();
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            } finally {
                if (lockObtained) {
                    lock.unlock();
                }
            }
        }
    }

    /**
     * Unlike the other two update methods, this one ignores updateEnabled, so it runs even in the
     * middle of a clone or a restore.
     */
    public void updateTextLocked() {
        boolean lockObtained = false;
        try {
            lockObtained = lock.tryLock(100, TimeUnit.MILLISECONDS);
            if (lockObtained) {
                textRenderer.update();
            }

        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        } finally {
            if (lockObtained) {
                lock.unlock();
            }
        }
    }

    /**
     * 获取文本串大小
     *
     * @return 文本串大小，单位像素px
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * 获取阴影X偏移距离,单位px
     *
     * @return 阴影X偏移距离
     */
    public int getDxShadow() {
        return dxShadow;
    }

    /**
     * 获取阴影Y偏移距离,单位px
     *
     * @return 阴影Y偏移距离
     */
    public int getDyShadow() {
        return dyShadow;
    }

    /**
     * 获取清洗度，模糊半径
     *
     * @return 清洗度
     */
    public float getRadiusShadow() {
        return radiusShadow;
    }

    /**
     * 获取前景文字颜色
     *
     * @return 前景文字颜色
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 获取文字边颜色
     *
     * @return 0xAARRGGBB
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 返回是否具有边框
     *
     * @return true - 文字的有边框，false - 文字的无边框
     */
    public boolean hasBorder() {
        return borderEnabled;
    }

    /**
     * 获取阴影颜色
     *
     * @return 0xAARRGGBB
     */
    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 设置文本串大小 单位 px
     *
     * @param textSize 文本串大小
     */
    public void setTextSize(float textSize) {
        // An explicit size turns off automatic sizing. setTextSizeValue, by contrast, only stores
        // the number.
        this.textSize = textSize;
        setAdjustTextSize(false);
        updateStyleLocked();
    }


    /**
     * 设置清洗度
     *
     * @param radiusShadow 清洗度
     */
    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        updateLocked();
    }

    /**
     * 获取前景文字的阴影效果
     *
     * @return 阴影效果
     */
    public SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    /**
     * 设置文字阴影效果
     *
     * @param shadowAlign 阴影效果
     */
    public void setShadowAlign(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
        updateLocked();
    }

    /**
     * Same effect as setShadowAlign.
     */
    public void setShadowAlignCopy(SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
        updateLocked();
    }

    /**
     * 获取底色
     *
     * @return 底色颜色值
     */
    public int getBgColor() {
        return bgColor;
    }

    /**
     * 获取底色透明度
     *
     * @return 底色透明度
     */
    public int getBgAlpha() {
        return bgAlpha;
    }

    /**
     * 获取圆角
     *
     * @return 原角度数
     */
    public int getBgRound() {
        return bgRound;
    }


    /**
     * 获取底色描边宽度
     *
     * @return 底色描边宽度
     */
    public int getBgStrokeWidth() {
        return bgStrokeWidth;
    }

    public boolean isBgDash() {
        return bgDash;
    }


    /**
     * 字距偏移量
     *
     * @return 字距偏移量
     */
    public int getTextSpaceOffset() {
        return textSpaceOffset;
    }


    /**
     * 行距偏移量
     *
     * @return 行距偏移量
     */
    public int getLineSpaceOffset() {
        return lineSpaceOffset;
    }


    /**
     * 获取将文本串内容。
     *
     * @return 文本串内容
     */
    public CharSequence getText() {
        return text;
    }


    /**
     * 返回画笔的对齐方式
     *
     * @return 画笔的对齐方式
     */
    public TEXTALIGN getAlign() {
        return align;
    }

    /**
     * Returns the same field as getAlign.
     */
    public TEXTALIGN getTextAlign() {
        return align;
    }

    /**
     * 获取水平文本对齐方向
     *
     * @return 文本的水平对齐
     */
    public int getHorTextGravity() {
        return horTextGravity;
    }

    /**
     * 获取竖直文本对齐方向
     *
     * @return 文本的竖直对齐
     */
    public int getVerTextGravity() {
        return verTextGravity;
    }

    /**
     * 获取画布宽
     *
     * @return 画布宽
     */
    public int getCanvasWidth() {
        return canvasWidth;
    }

    /**
     * Stores only; no rebuild is triggered.
     */
    public void setCanvasWidth(int width) {
        this.canvasWidth = width;
    }

    /**
     * 获取文字边透明度
     *
     * @return 文字边透明度
     */
    public int getBorderAlpha() {
        return borderAlpha;
    }

    public float getOpacity() {
        return opacity;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * The font name is stored alongside the typeface because writeMemento saves the name, and
     * restore looks the typeface up again from it.
     */
    public void setTypeface(Typeface tf, String fontName) {
        this.typeface = tf;
        this.fontName = fontName;
        updateStyleLocked();
    }

    /**
     * 是否加粗
     *
     * @return true - 加粗，false - 不加粗
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * 是否倾斜
     *
     * @return true - 倾斜，false - 不倾斜
     */
    public boolean isIncline() {
        return incline;
    }

    /**
     * 是否带下划线
     *
     * @return true - 带下划线，false - 不带下划线
     */
    public boolean isUnderLine() {
        return underLine;
    }


    /**
     * 是否启用
     *
     * @return true - 可用，false - 禁用
     */
    public boolean isEnabled() {
        return enabled;
    }

    public float getTextWidth() {
        return textWidth;
    }

    /**
     * Stores only. Neither the shape nor the renderers are refreshed; updateShape applies new
     * sizes to the shape.
     */
    public void setTextWidth(float textWidth) {
        this.textWidth = textWidth;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public void setHorTextGravity(int horGravity) {
        this.horTextGravity = horGravity;
        updateStyleLocked();
    }

    public void setVerTextGravity(int verGravity) {
        this.verTextGravity = verGravity;
        updateStyleLocked();
    }

    public void setLineSpaceOffset(int lineSpaceOffset) {
        this.lineSpaceOffset = lineSpaceOffset;
        updateStyleLocked();
    }

    public void setTextSpaceOffset(int textSpaceOffset) {
        this.textSpaceOffset = textSpaceOffset;
        updateStyleLocked();
    }

    public boolean isMirror() {
        return mirror;
    }

    /**
     * 设置镜像
     */
    public void setMirror(boolean mirror) {
        // No rebuild is needed because drawText applies the mirror scale at draw time.
        this.mirror = mirror;
    }

    /**
     * 获取偏移X坐标
     *
     * @return 偏移X坐标
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 获取偏移Y坐标
     *
     * @return 偏移Y坐标
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 获取文字描边宽度
     *
     * @return 文字描边宽度
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * 获取字符的透明度
     *
     * @return 字符的透明度（0～255）
     */
    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * 获取文字弧度
     *
     * @return 文字弧度
     */
    public float getCurveValue() {
        return curveValue;
    }

    /**
     * 获取文字倾斜
     *
     * @return 文字倾斜
     */
    public float getSkew() {
        return skew;
    }

    /**
     * 设置弧度
     */
    public void setCurveValue(float curveValue) {
        // Triggers both a style rebuild and a text rebuild. The style renderer is kept; switching
        // renderers by curve value happens only in onRestoreFromMemento.
        this.curveValue = curveValue;
        updateStyleLocked();
        updateTextLocked();
    }

    /**
     * 是否翻转
     */
    public boolean isFlip() {
        return flip;
    }

    /**
     * 获取字间距
     *
     * @return 字间距
     */
    public float getLetterSpacing() {
        return letterSpacing;
    }

    /**
     * 是否带虚线
     */
    public boolean isDashedLine() {
        return dashedLine;
    }

    /**
     * 设置横坐标偏移
     *
     * @param offsetX 横坐标偏移
     */
    public void setOffsetX(float offsetX) {
        // Triggers a style rebuild rather than the lighter update.
        this.offsetX = offsetX;
        updateStyleLocked();
    }

    /**
     * 设置竖坐标偏移
     *
     * @param offsetY 竖坐标偏移
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        updateStyleLocked();
    }

    /**
     * 设置文字边宽度
     *
     * @param borderWidth 文字边宽度
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        updateLocked();
    }

    /**
     * 修改字符透明度
     *
     * @param textAlpha 透明度（0～255）
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
        updateLocked();
    }

    /**
     * 虚线
     */
    public void setDashedLine(boolean dashedLine) {
        this.dashedLine = dashedLine;
        // Dashed line, underline and strikethrough are mutually exclusive. Turning dashed on
        // clears the other two, while turning it off leaves them unchanged.
        if (dashedLine) {
            underLine = false;
            strikeThrough = false;
        }
        updateLocked();
    }

    /**
     * 设置字间距
     */
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        updateStyleLocked();
    }

    /**
     * 设置翻转
     */
    public void setFlip(boolean flip) {
        // Like setMirror, this is applied at draw time, so no rebuild happens.
        this.flip = flip;
    }

    /**
     * 设置文字透明度
     *
     * @param opacity 文字透明度
     */
    public void setOpacity(float opacity) {
        // Stores only; no renderer is asked to rebuild.
        this.opacity = opacity;
    }

    /**
     * 设置文字倾斜
     *
     * @param skew 文字倾斜
     */
    public void setSkew(float skew) {
        this.skew = skew;
        updateLocked();
    }

    /**
     * 加粗
     */

    public void setBold(boolean bold) {
        this.bold = bold;
        updateLocked();

    }

    /**
     * 文字斜体
     *
     * @param incline 文字是否倾斜
     */
    public void setIncline(boolean incline) {
        this.incline = incline;
        updateLocked();

    }

    /**
     * 文字下划线
     *
     * @param underLine 文字是否带下划线
     */
    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
        // Turning underline on clears dashed line and strikethrough, keeping the three decorations
        // exclusive.
        if (underLine) {
            dashedLine = false;
            strikeThrough = false;
        }
        updateLocked();
    }

    public void setBgDash(boolean bgDash) {
        this.bgDash = bgDash;
        // Background properties rebuild through the text renderer rather than the style renderer.
        updateTextLocked();
    }

    /**
     * 把画笔对齐方式设置为画笔传过来的类型
     *
     * @param align 画笔对齐方式
     */
    public void setTextAlign(TEXTALIGN align) {
        this.align = align;
        updateStyleLocked();
    }

    /**
     * Changes the alignment without any rebuild, unlike setTextAlign.
     */
    public void setTextAlignRaw(TEXTALIGN align) {
        this.align = align;
    }

    /**
     * 设置阴影横向偏移距离
     *
     * @param dx 阴影X偏移距离
     */
    public void setDxShadow(int dx) {
        dxShadow = dx;
        updateLocked();

    }


    /**
     * 设置阴影竖直偏移距离
     *
     * @param dy 阴影Y偏移距离
     */
    public void setDyShadow(int dy) {
        dyShadow = dy;
        updateLocked();

    }


    /**
     * 设置字符颜色
     *
     * @param color 字符前景颜色
     */
    public void setTextColor(int color) {
        this.textColor = color;
        updateLocked();

    }

    /**
     * 设置文本的阴影颜色
     *
     * @param color 阴影颜色
     */
    public void setShadowColor(int color) {
        this.shadowColor = color;
        updateLocked();

    }

    /**
     * 设置文本串边颜色
     *
     * @param color 边颜色
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        // Choosing a colour clears any border texture name.
        borderTextureName = null;
        updateLocked();

    }

    /**
     * 指定是否带有边框
     *
     * @param enable true - 有边框，false - 无边框
     */
    public void setBorderEnabled(boolean enable) {
        this.borderEnabled = enable;
        updateLocked();

    }


    /**
     * 指定文字边透明度，0~255中间的一个值
     *
     * @param alpha 透明度
     */
    public void setBorderAlpha(int alpha) {
        this.borderAlpha = alpha;
        updateLocked();

    }


    /**
     * 设置锁定属性
     *
     * @param locked 是否锁定，true - 锁定，false - 没有锁定
     */
    public void setLocked(boolean locked) {
        // Stored flag only; nothing in this class reads it apart from cloning and isLocked.
        this.locked = locked;

    }


    /**
     * 设置底色
     *
     * @param color 底色颜色值
     */
    public void setBgColor(int color) {
        this.bgColor = color;
        // Choosing a background colour clears any label texture name.
        labelTextureName = null;
        updateTextLocked();
    }

    /**
     * 设置底色透明度
     *
     * @param alpha 底色透明度
     */
    public void setBgAlpha(int alpha) {
        this.bgAlpha = alpha;
        updateTextLocked();
    }

    /**
     * 设置底色圆角
     *
     * @param round 底色圆角
     */
    public void setBgRound(int round) {
        this.bgRound = round;
        updateTextLocked();
    }

    /**
     * 设置底色描边宽度
     *
     * @param bgStrokeWidth 底色描边宽度
     */
    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
        updateTextLocked();
    }


    /**
     * 设置是否启用
     *
     * @param enable true - 可用，false - 禁用
     */
    public void setEnabled(boolean enable) {
        // Stored flag only; no rebuild is triggered.
        this.enabled = enable;
    }

    /**
     * 设置文本串内容
     *
     * @param seq 文本串内容
     */
    private void setCharSequence(CharSequence seq) {
        // Stores the sequence as given, without the null check, trimming or rebuild that setText
        // performs.
        this.text = seq;
    }

    /**
     * 在当前的模型上下文中获取动画文本对象
     *
     * @return AnimText对象, 如果没有则返回 NULL
     */
    public AnimText getAnimText() {
        // Returns null whenever the style renderer is not an AnimTextStyleRenderer, for example
        // when a ModelRegistry is installed.
        StyleRenderer declaredRenderer = this.styleRenderer;
        if (declaredRenderer instanceof AnimTextStyleRenderer) {
            return ((AnimTextStyleRenderer) declaredRenderer).getAnimText();
        }
        return null;
    }


    public String getTextureName() {
        return textureName;
    }

    public void setTextureName(String name) {
        this.textureName = name;
    }


    public String getBorderTextureName() {
        return borderTextureName;
    }

    public void setBorderTextureName(String name) {
        this.borderTextureName = name;
    }

    public String getLabelTextureName() {
        return labelTextureName;
    }

    public void setLabelTextureName(String name) {
        this.labelTextureName = name;
    }


    public boolean isAdjustTextSize() {
        return adjustTextSize;
    }

    public void setAdjustTextSize(boolean adjust) {
        this.adjustTextSize = adjust;
    }

    public float getAdjustShapeWidth() {
        return adjustShapeWidth;
    }

    public float getAdjustShapeHeight() {
        return adjustShapeHeight;
    }

    /**
     * 设置调整边框的范围，传基础宽和高
     *
     * @param width  基础宽
     * @param height 基础高
     */
    public void setAdjustShapeSize(float width, float height) {
        // Calls the style renderer directly, without the lock or the updateEnabled check.
        adjustShapeWidth = width;
        adjustShapeHeight = height;
        styleRenderer.updateAdjustShape();
    }

    public float getDefaultTextSize() {
        return defaultTextSize;
    }

    public boolean isUseBackground() {
        return useBackground;
    }

    public void setUseBackground(boolean useBackground) {
        this.useBackground = useBackground;
        updateTextLocked();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        updateLocked();
    }

    public Bitmap getBorderBitmap() {
        return borderBitmap;
    }

    public void setBorderBitmap(Bitmap borderBitmap) {
        this.borderBitmap = borderBitmap;
        updateLocked();
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
        updateLocked();
    }

    public List getTextLayerStyles() {
        return textLayerStyles;
    }

    public void setTextLayerStyles(List textLayerStyles) {
        // Keeps the caller's list itself, not a copy, and then adds each style to the AnimText if
        // one exists. Styles already present in the AnimText are not cleared here.
        this.textLayerStyles = textLayerStyles;

        if (textLayerStyles != null) {
            for (int i = 0; i < textLayerStyles.size(); i++) {
                StandardTextLayerStyle textLayerStyle = (StandardTextLayerStyle) textLayerStyles.get(i);
                if (getAnimText() != null) {
                    getAnimText().addStyleChar(textLayerStyle);
                }
            }
        }
    }

    public void refreshStyleChars() {
        // Pushes each style to the AnimText at its list index, so the list order must match the
        // AnimText's style order.
        if (textLayerStyles != null) {
            for (int i = 0; i < textLayerStyles.size(); i++) {
                StandardTextLayerStyle textLayerStyle = (StandardTextLayerStyle) textLayerStyles.get(i);
                if (getAnimText() != null) {
                    getAnimText().updateStyleChar(i, textLayerStyle);
                }
            }
        }
    }


    public void updateCurrentStyleChar() {
        if (currentStyle != null && textLayerStyles != null) {
            // If currentStyle is not in the list, indexOf returns -1 and that index is passed on
            // unchanged.
            int index = textLayerStyles.indexOf(currentStyle);
            if (getAnimText() != null) {
                getAnimText().updateStyleChar(index, currentStyle);
            }
        }
    }


    public void clearTextLayers() {
        // The list is cleared only when an AnimText exists; without one, both the list and any
        // layers are left as they are.
        if (textLayerStyles != null && textLayerStyles.size() > 0) {
            if (getAnimText() != null) {
                getAnimText().clearTextLayer();
                textLayerStyles.clear();
            }
        }
    }

    public void setCurrentStyle(StandardTextLayerStyle currentStyle) {
        this.currentStyle = currentStyle;
    }

    public StyleRenderer getStyleRenderer() {
        return styleRenderer;
    }

    public void setStyleRenderer(StyleRenderer styleRenderer) {
        // Swaps the renderer without rebuilding; onClone calls the update methods afterwards.
        this.styleRenderer = styleRenderer;
    }

    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }

    public PlayTime getPlayTime() {
        return playTime;
    }

    public Canvas2dTexture getViewport() {
        return viewport;
    }

    public boolean isLocked() {
        return locked;
    }

    public float getXStretch() {
        return xStretch;
    }

    public float getYStretch() {
        return yStretch;
    }

    public void setTextSizeValue(float textSizeValue) {
        // Stores the size only, with no change to adjustTextSize and no rebuild, which makes it
        // usable before the renderers exist.
        this.textSize = textSizeValue;
    }

}

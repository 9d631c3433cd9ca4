/*
 * Draws a rounded-rectangle border as the frame, and the same rounded rectangle filled black as
 * the mask, around a single MediaRect that covers the content material's interior. The border
 * colour, width and radius are set through setters, and each setter also bumps colorTimestamp.
 * onUpdatePlayTime pushes that counter to both textures as their timestamp, so each change to the
 * border is signalled to the texture layer. copy carries only the three border values into a style
 * that has no decor attached.
 */
package biz.renvania.ffplayerlibx.materials.decors.shapestyles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.ColorShapeStyleMeo;

import decor.ShapeDecorMaterial;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 颜色形状样式
 * 绘制圆角边框
 */
public class ColorShapeStyle extends BaseShapeStyle {

    private int borderWidth;
    private int borderRound;
    private int borderColor;

    private Paint borderPaint;
    private Paint borderMaskPaint;

    /**
     * A change counter rather than a time. build bumps it four times, and every border setter
     * bumps it once more.
     */
    private long colorTimestamp;

    public ColorShapeStyle() {
    }

    public ColorShapeStyle(ShapeDecorMaterial shapeDecor, StyleConfig shapeData) {
        super(shapeDecor, shapeData);
    }

    @Override
    protected void onIniShapeStyle() {
        borderPaint = new Paint();
        // With STROKE, the border is drawn as a line centred on the rectangle's edge, with the
        // width set in setBorderWidth.
        borderPaint.setStyle(Paint.Style.STROKE);

        borderMaskPaint = new Paint();
        // Keeps the default FILL style, so the mask is a solid black rounded rectangle.
        borderMaskPaint.setColor(
                Color.BLACK);
    }

    @Override
    protected void onDrawFrame(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the canvas. For example, with
        // width 10 and interior 2000x1000 the path runs from (5,5) to (1995,995), so the outer
        // edge of the stroke lands at 0 and 2000.
        canvas.drawRoundRect(
                borderWidth / 2f,
                borderWidth / 2f,
                interiorWidth - borderWidth / 2f,
                interiorHeight - borderWidth / 2f,
                borderRound,
                borderRound,
                borderPaint
        );
    }

    @Override
    protected void onDrawMask(Canvas canvas) {
        // Uses the same inset geometry as the frame, so the filled mask lines up with the outer
        // edge of the border.
        canvas.drawRoundRect(
                borderWidth / 2f,
                borderWidth / 2f,
                interiorWidth - borderWidth / 2f,
                interiorHeight - borderWidth / 2f,
                borderRound,
                borderRound,
                borderMaskPaint
        );
    }

    @Override
    protected BaseShapeStyleMeo instanceCreateMemento() {
        ColorShapeStyleMeo meo = new ColorShapeStyleMeo();
        meo.setBorderColor(borderColor);
        meo.setBorderRound(borderRound);
        meo.setBorderWidth(borderWidth);
        return meo;
    }

    /**
     * The single rect spans the content material's interior size. The setters here rely on
     * borderPaint, which exists because onIniShapeStyle ran earlier in init.
     */
    @Override
    protected List build(StyleConfig shapeData) {
        List<MediaRect> list = new ArrayList<>();

        MediaRect mediaRect = new MediaRect();
        BaseMaterial baseMaterial = shapeDecor.getContent();
        mediaRect.setLocation(new RectF(0, 0, baseMaterial.getInteriorWidth(), baseMaterial.getInteriorHeight()));
        list.add(mediaRect);

        setBorderColor(shapeData.borderColor);
        setBorderWidth(shapeData.borderWidth);
        setBorderRound(shapeData.borderRound);


        colorTimestamp += 1;


        return list;
    }

    @Override
    protected VertexShape createShape() {
        // Uses the content material's own shape, so the interior size follows the content.
        return shapeDecor.getContent().getShape();
    }

    @Override
    protected VertexShape createMediaShape() {

        BaseMaterial baseMaterial = shapeDecor.getMainMaterial();
        // Text content gets a fixed 2000x2000 media shape instead of the content's shape.
        if(baseMaterial instanceof TextMaterial){
            return new GravityRectShape(2000,2000);
        }else {
            return shapeDecor.getContent().getShape();
        }
    }

    @Override
    protected void onIniMediaMatrix(MediaRect pk) {
    }

    @Override
    protected void onUpdatePlayTime(PlayTime frameTime) {
        // The textures are created as Canvas2dTextureVir, and the code casts them to GLTexture to
        // set the timestamp.
        if(frameTexture !=null) {
            ((GLTexture) frameTexture).setTimestamp(colorTimestamp);
        }

        if(maskTexture !=null) {
            ((GLTexture) maskTexture).setTimestamp(colorTimestamp);
        }
    }

    @Override
    protected void onRelease() {

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // The superclass restores the id and the rects. The setters then reapply the border
        // values, which also updates borderPaint and bumps the counter.
        super.restoreFromMemento(memento);
        if(!(memento instanceof ColorShapeStyleMeo)) return;
        ColorShapeStyleMeo styleMeo = (ColorShapeStyleMeo) memento;
        setBorderRound(styleMeo.getBorderRound());
        setBorderColor(styleMeo.getBorderColor());
        setBorderWidth(styleMeo.getBorderWidth());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public BaseShapeStyle copy() {
        ColorShapeStyle styleColor = new ColorShapeStyle();
        styleColor.setBorderColor(borderColor);
        styleColor.setBorderRound(borderRound);
        styleColor.setBorderWidth(borderWidth);
        return styleColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        colorTimestamp += 1;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        colorTimestamp += 1;
    }

    public int getBorderRound() {
        return borderRound;
    }

    public void setBorderRound(int borderRound) {
        this.borderRound = borderRound;
        colorTimestamp += 1;
    }
}

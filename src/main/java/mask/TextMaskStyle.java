package mask;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.TextMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 文字蒙版样式: a puzzle mask whose shape is the letters of a text material (its text, font and
 * size), centred on the mask center, scaled and rotated like the puzzle shape. The text material
 * is kept in the memento.
 */
public class TextMaskStyle extends PuzzleMaskStyle {

    private TextMaterial textMaterial;

    public TextMaskStyle() {
        super();
    }

    /** The letters' outline in text units, with its bounds in svgWidth/svgHeight; null without text. */
    private Path textPath() {
        if (textMaterial == null || textMaterial.getText() == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = textMaterial.getTypeface();
        paint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        float size = textMaterial.getTextSize();
        paint.setTextSize(size > 0 ? size : textMaterial.getDefaultTextSize());
        Path path = new Path();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = -fm.ascent;
        for (String line : textMaterial.getText().toString().split("\n")) {
            Path linePath = new Path();
            paint.getTextPath(line, 0, line.length(), 0, y, linePath);
            path.addPath(linePath);
            y += fm.descent - fm.ascent + textMaterial.getLineSpaceOffset();
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        if (bounds.isEmpty()) {
            return null;
        }
        svgWidth = bounds.width();
        svgHeight = bounds.height();
        path.offset(-bounds.left, -bounds.top);
        return path;
    }

    @Override
    protected void updateShape(PlayTime playTime) {
        // The text's size stands in for the SVG's in the first fit to the canvas.
        textPath();
        super.updateShape(playTime);
    }

    @Override
    protected void drawMask(Canvas canvas) {
        updatePaintStyle();
        Path path = center == null ? null : textPath();
        if (path == null) {
            return;
        }
        strokePaint.setMaskFilter(maskFilter);
        // Scaled about the text's middle, moved onto the center, then rotated about it.
        rotateMatrix.reset();
        rotateMatrix.setScale(scaleDx, scaleDy, svgWidth / 2, svgHeight / 2);
        rotateMatrix.postTranslate(center.x - svgWidth / 2, center.y - svgHeight / 2);
        rotateMatrix.postRotate(angle, center.x, center.y);
        path.transform(rotateMatrix);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    protected TextMaskStyleMeo newMemento() {
        TextMaskStyleMeo memento = new TextMaskStyleMeo();
        writeToMemento(memento);
        if (textMaterial != null) {
            memento.setTextMaterialMeo((TextMaterialMeo) textMaterial.createMemento());
        }
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (!(memento instanceof TextMaskStyleMeo)) {
            return;
        }
        TextMaterialMeo textMeo = ((TextMaskStyleMeo) memento).getTextMaterialMeo();
        if (textMeo != null) {
            textMaterial = (TextMaterial) textMeo.instanceMaterialObject();
            textMaterial.restoreFromMemento(textMeo);
        }
    }

    @Override
    public TextMaskStyle copy() {
        TextMaskStyle copy = new TextMaskStyle();
        copyFieldsTo(copy);
        copy.textMaterial = textMaterial == null ? null : textMaterial.clone();
        return copy;
    }
}

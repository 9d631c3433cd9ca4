/*
 * Computes the four screen corners of a material's mask outline from its MaskDecor's current
 * style. Width, height and scale are read per style type; Rect and Round styles use their own
 * size, and Puzzle styles use their SVG size. The box is placed on the style's centre point,
 * scaled about that point, shifted by a fixed offset, and then each corner is rotated by the style
 * angle about the box centre mapped the same way. If the style or its centre is missing, the list
 * is empty. A style of another type keeps zero size, so all four corners collapse onto the shifted
 * centre.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.graphics.Matrix;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.util.ArrayList;
import java.util.List;

import decor.MaskDecor;

import mask.PuzzleMaskStyle;
import mask.RectMaskStyle;
import mask.RoundMaskStyle;
import mask.MaskStyle;

import biz.renvania.ffplayerlibx.materials.utils.MaterialMeasure;

public class MosaicMeasure extends MaterialMeasure {

    private MaskDecor maskDecor;

    public MosaicMeasure(MaskDecor maskDecor) {
        super(maskDecor);
        this.maskDecor = maskDecor;
    }

    @Override
    public List<Vertex2d> convertVertexShape(BaseMaterial centerMaterial) {
        List<Vertex2d> vertexList = new ArrayList<>();

        // The style is read on every call, so the outline follows the latest mask edits.
        MaskStyle style = maskDecor.getMaskStyle();
        if(null == style) { return vertexList; }

        PointF centerPoint = style.getCenterPoint();
        if(null == centerPoint) { return vertexList; }

        float angle = style.getAngle();
        float width = 0;
        float height = 0;
        float scaleDx = 1.0f;
        float scaleDy = 1.0f;

        // The three type checks are independent ifs; only the size and scale fields differ between
        // them.
        if (style instanceof RectMaskStyle) {
            RectMaskStyle rectStyle = (RectMaskStyle) style;
            width = rectStyle.getWidth();
            height = rectStyle.getHeight();
            scaleDx = rectStyle.getScaleDx();
            scaleDy = rectStyle.getScaleDy();
        }

        if (style instanceof RoundMaskStyle) {
            RoundMaskStyle drawMaskStyle = (RoundMaskStyle) style;
            width = drawMaskStyle.getWidth();
            height = drawMaskStyle.getHeight();
            scaleDx = drawMaskStyle.getScaleDx();
            scaleDy = drawMaskStyle.getScaleDy();
        }

        if (style instanceof PuzzleMaskStyle) {
            PuzzleMaskStyle drawMaskStyle = (PuzzleMaskStyle) style;
            width = drawMaskStyle.getSvgWidth();
            height = drawMaskStyle.getSvgHeight();
            scaleDx = drawMaskStyle.getScaleDx();
            scaleDy = drawMaskStyle.getScaleDy();
        }

        // The corners are taken as top-left, top-right, bottom-right and bottom-left of the
        // unscaled box, and the returned list keeps that order.
        float[] srcOldPoints = {0,0, width,height};
        float[] srcCenter = new float[]{width / 2, height / 2};

        float[] srcPt1 = new float[]{srcOldPoints[0], srcOldPoints[1]};
        float[] srcPt2 = new float[]{srcOldPoints[2], srcOldPoints[1]};
        float[] srcPt3 = new float[]{srcOldPoints[2], srcOldPoints[3]};
        float[] srcPt4 = new float[]{srcOldPoints[0], srcOldPoints[3]};

        // This equals centre minus half the size, so the box's centre lands on the style centre.
        // With a width of 100 and a centre x of 300, the translation is 250 and the box spans 250
        // to 350.
        float translateX = (centerPoint.x * 2 - width) / 2;
        float translateY = (centerPoint.y * 2 - height) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(translateX, translateY);
        // Scaling about the centre point keeps the centre fixed. With scaleDx 2, the box above
        // grows to span 200 to 400.
        matrix.postScale(scaleDx, scaleDy, centerPoint.x, centerPoint.y);

        //平移
        matrix.postTranslate(-1000, -1000);
        matrix.postScale(1,1);

        matrix.mapPoints(srcPt1);
        matrix.mapPoints(srcPt2);
        matrix.mapPoints(srcPt3);
        matrix.mapPoints(srcPt4);

        //中心点
        matrix.mapPoints(srcCenter);

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(angle, srcCenter[0], srcCenter[1]);
        rotateMatrix.mapPoints(srcPt1);
        rotateMatrix.mapPoints(srcPt2);
        rotateMatrix.mapPoints(srcPt3);
        rotateMatrix.mapPoints(srcPt4);

        vertexList.add(new Vertex2d(srcPt1[0], srcPt1[1]));
        vertexList.add(new Vertex2d(srcPt2[0], srcPt2[1]));
        vertexList.add(new Vertex2d(srcPt3[0], srcPt3[1]));
        vertexList.add(new Vertex2d(srcPt4[0], srcPt4[1]));

        return vertexList;
    }
}

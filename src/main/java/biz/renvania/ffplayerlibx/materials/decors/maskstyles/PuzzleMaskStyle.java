/*
 * Cuts an SVG shape out of the mask. The first path element's d data is read from an asset, fitted
 * to the interior and centred on the centre point. It is then rotated by maskAngle, clipped to the
 * interior rectangle and filled opaque black with an optional blur. The fit scale is computed
 * once, on the first update after construction or after an asset change; setScale and postScale
 * adjust it later. While the path data is missing, each update retries loading it and redraws draw
 * nothing.
 */
package biz.renvania.ffplayerlibx.materials.decors.maskstyles;

import android.content.res.AssetManager;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.PuzzleMaskStyleMeo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.svg.SvgPathParser;

/**
 * 拼图蒙版
 */
public class PuzzleMaskStyle extends BaseMaskStyle {

    private Matrix matrix;
    private BlurMaskFilter blurMaskFilter;

    private String pathData;
    private String svgPath;
    private float lineWidth;
    private Paint linePaint;

    private float scaleDx = 1, scaleDy = 1;
    private float svgWidth, svgHeight;
    private boolean isCreate = true;

    public PuzzleMaskStyle() {
        iniMask();
    }

    public PuzzleMaskStyle(MaskDecor maskDecor) {
        super(maskDecor);
        iniMask();
    }

    /**
     * svgWidth and svgHeight give the SVG's own coordinate box, which is used to centre and fit
     * the path.
     */
    public PuzzleMaskStyle(MaskDecor maskDecor, float svgWidth, float svgHeight, String svgPath) {
        this(maskDecor);
        this.svgPath = svgPath;
        this.svgWidth = svgWidth;
        this.svgHeight = svgHeight;

        buildSvg();

    }

    private void iniMask() {

        lineWidth = 1000;
        matrix = new Matrix();

        linePaint = new Paint();
        linePaint.setAlpha(0);
        linePaint.setMaskFilter(blurMaskFilter);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(100);
        linePaint.setAntiAlias(true);
        linePaint.setFilterBitmap(true);

    }

    /**
     * Any failure, such as a missing asset or a document without a path element, is printed and
     * leaves pathData null.
     */
    private void buildSvg() {
        AssetManager manager = AppContext.context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = manager.open(svgPath);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 不解析外部实体
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            Element rootElement = doc.getDocumentElement();
            NodeList nodeList = rootElement.getElementsByTagName("path");
            // item(0) is null when there is no path element; the next line then fails and the
            // catch below handles it.
            Node n = nodeList.item(0);
            Node nsub = n.getAttributes().getNamedItem("d");
            pathData = nsub.getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    @Override
    protected void onSetMaskRadius(float maskRadius) {
        // Zero or less removes the blur; otherwise the radius is scaled by 170, so 0.1 gives 17.
        if (maskRadius > 0) {
            float emPara = 170;
            blurMaskFilter = new BlurMaskFilter(maskRadius * emPara, BlurMaskFilter.Blur.NORMAL);
        } else
            blurMaskFilter = null;

    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp syncTimestamp) {

        // Fits the SVG's longer side to the interior's shorter side: a 200x100 SVG in a 1080x1920
        // interior gives 1080 / 200 = 5.4. The factor multiplies the current scale, so any scale
        // set before this first update is kept as a relative factor.
        if (isCreate) {

            float maxWHS = Math.max(svgHeight, svgWidth);
            float minShowWH = Math.min(showHeight, showWidth);
            float scaleAll = minShowWH / maxWHS;

            scaleDx *= scaleAll;
            scaleDy *= scaleAll;
            isCreate = false;
        }

        // Loading is retried on every update until it produces path data.
        if (pathData == null) {
            buildSvg();
        }


    }

    @Override
    protected void reDrawMaskBitmap(Canvas maskCanvas) {
        if (pathData == null) {
            return;
        }

        matrix.reset();
        // Rotating the centre about itself leaves it unchanged, so result holds the centre
        // coordinates used below.
        matrix.setRotate(maskAngle, lineCentPoint.x, lineCentPoint.y);

        float[] result = new float[2];
        matrix.mapPoints(result, new float[]{
                lineCentPoint.x, lineCentPoint.y,
        });

        linePaint.setMaskFilter(blurMaskFilter);

        SvgPathParser svgPathParser = new SvgPathParser();
        Path path = null;
        try {
            // The path text is parsed again on every redraw; a parse failure is printed and
            // nothing is drawn.
            path = svgPathParser.parsePath(pathData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (path == null) {
            return;
        }
        //求交集
        RectF rectF = new RectF(0, 0, showWidth, showHeight);
        Path path3 = new Path();
        path3.addRect(rectF, Path.Direction.CCW);

        Matrix scaleMatrix = new Matrix();
        // The translation is the centre minus half the SVG size, which puts the middle of the SVG
        // box on the centre: with centre x 540 and SVG width 200 it is 440. Scaling then happens
        // about the centre, and rotation comes last.
        scaleMatrix.postTranslate((result[0] * 2 - svgWidth) / 2, (result[1] * 2 - svgHeight) / 2);
        scaleMatrix.postScale(scaleDx, scaleDy, result[0], result[1]);

        path.transform(scaleMatrix);
        path.transform(matrix);
        // Intersecting with the interior rectangle keeps only the part of the shape that lies
        // inside the interior.
        path3.op(path, Path.Op.INTERSECT);

        maskCanvas.drawPath(path3, linePaint);

    }


    @Override
    public PuzzleMaskStyle clone() {
        // Copies the asset path and SVG size but not the loaded data or the scale, so the copy
        // reloads and refits on its first update; it has no decor.
        PuzzleMaskStyle puzzleMaskStyle = new PuzzleMaskStyle();
        puzzleMaskStyle.lineWidth = lineWidth;
        puzzleMaskStyle.svgWidth = svgWidth;
        puzzleMaskStyle.svgHeight = svgHeight;
        puzzleMaskStyle.svgPath = svgPath;

        return puzzleMaskStyle;
    }

    public void setScale(float scaleDx, float scaleDy) {

        this.scaleDx = scaleDx;
        this.scaleDy = scaleDy;

        notifyMaskChange();

    }


    /**
     * Multiplies the current factors, so 5.4 times 1.5 gives 8.1; setScale replaces them instead.
     */
    public void postScale(float scaleDx, float scaleDy) {
        this.scaleDx *= scaleDx;
        this.scaleDy *= scaleDy;

        notifyMaskChange();
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public float getLineWidth() {
        return lineWidth;
    }


    public float getSvgWidth() {
        return svgWidth;
    }

    public float getSvgHeight() {
        return svgHeight;
    }

    /**
     * Null until the SVG has loaded.
     */
    public String getPathData() {
        return pathData;
    }

    @Override
    protected BaseMaskStyleMeo instanceCreateMemento() {
        // The scale factors are not stored, so a restore either keeps or recomputes them.
        PuzzleMaskStyleMeo puzzleMaskStyleMeo = new PuzzleMaskStyleMeo();
        puzzleMaskStyleMeo.setLineWidth(lineWidth);
        puzzleMaskStyleMeo.setSvgWidth(svgWidth);
        puzzleMaskStyleMeo.setSvgHeight(svgHeight);
        puzzleMaskStyleMeo.setSvgPath(svgPath);
        return puzzleMaskStyleMeo;
    }

    public String getSvgPath() {
        return svgPath;
    }

    @Override
    public void restoreFromMemento(ObjectMemento meo) {
        super.restoreFromMemento(meo);

        if (!(meo instanceof PuzzleMaskStyleMeo)) {
            return;
        }
        PuzzleMaskStyleMeo puzzleMaskStyleMeo = (PuzzleMaskStyleMeo) meo;
        this.lineWidth = puzzleMaskStyleMeo.getLineWidth();
        this.svgWidth = puzzleMaskStyleMeo.getSvgWidth();
        this.svgHeight = puzzleMaskStyleMeo.getSvgHeight();
        String newSvgPath = puzzleMaskStyleMeo.getSvgPath();
        // Null-safe comparison. Only a different asset path drops the loaded data and resets the
        // scale, so the next update reloads and refits the SVG; the same path keeps both.
        if (svgPath == null ? newSvgPath != null : !svgPath.equals(newSvgPath)) {
            pathData = null;
            scaleDx = 1;
            scaleDy = 1;
            isCreate = true;
        }
        this.svgPath = newSvgPath;
    }

}

/*
 * Draws drop shadows beneath every cell of a CollageModel, either live in onDraw or onto an export
 * canvas through drawInBitmap. For each layout, both paths read its location rectangle and call
 * setShape to pick one of four cached Shadow objects from the cell's layout-draw type. They then
 * give it bounds and depth parameters, attach the cell's outline when the shadow follows a path,
 * and let it paint. mShadow is shared state that is switched for every cell, so setParameter and
 * setPath must follow setShape within the same iteration. The corner radius comes from roundSize,
 * which setPuzzle takes from the puzzle, multiplied by roundScale.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import mobi.alriro.collagequick.shadow.Shadow;
import mobi.alriro.collagequick.shadow.ShadowOval;
import mobi.alriro.collagequick.shadow.ShadowPath;
import mobi.alriro.collagequick.shadow.ShadowRect;
import mobi.alriro.collagequick.shadow.SpecialShadowPath;
import mobi.alriro.collagequick.shadow.ZDepth;
import mobi.alriro.collagequick.shadow.ZDepthParam;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;

import mobi.alriro.lib.collage.CircularDrawExecutor;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PathMaskDrawExecutor;
import mobi.alriro.lib.collage.SpecialPathMaskDrawExecutor;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

public class ShadowBackgroundView extends View {
    /**
     * Reused scratch rectangle for onDraw; getLocationRect overwrites it for each layout, so it
     * carries nothing from one cell to the next.
     */
    private RectF drawRect;

    private LayoutPuzzle puzzle;

    private ZDepthParam param;

    private ShadowOval shadowOval;

    private ShadowRect shadowRect;

    private ShadowPath shadowPath;

    private SpecialShadowPath specialShadowPath;

    /**
     * The currently selected shadow; it always points at one of the four instances above, so
     * switching shapes never allocates.
     */
    private Shadow mShadow = null;

    private float roundSize;

    /**
     * Multiplier applied to roundSize before it is converted to pixels; it stays 0 until
     * setLayoutRound is called.
     */
    private float roundScale = 0;

    /**
     * Holds half of the width passed to setPathStrokeWidth; only SpecialShadowPath receives it, in
     * onDraw.
     */
    private float pathStrokeWidth;

    public ShadowBackgroundView(Context context) {
        super(context);
        iniView();
    }

    public ShadowBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Shared setup for both constructors: live drawing uses one ZDepth.Depth2 parameter set, and
     * the rectangle shadow is the first selection.
     */
    private void iniView() {

        roundSize = LayoutUtils.DEFAULT_ROUND_SIZE;

        param = new ZDepthParam();
        param.initZDepth(getContext(), ZDepth.Depth2);

        shadowOval = new ShadowOval();
        shadowRect = new ShadowRect();
        shadowPath = new ShadowPath();
        specialShadowPath = new SpecialShadowPath(getContext());

        mShadow = shadowRect;
        drawRect = new RectF();

    }

    /**
     * Shrinks the rectangle in place to a centered square only when the oval shadow is selected,
     * so the oval becomes a circle. A 100 by 160 rect gives mar 30, which moves top down and
     * bottom up by 30 to leave a 100 by 100 square.
     */
    private void squareRect(RectF rect) {
        if (mShadow == shadowOval) {
            if (rect.width() < rect.height()) {
                float mar = (rect.height() - rect.width()) / 2;
                rect.top += mar;
                rect.bottom -= mar;
            } else {
                float mar = (rect.width() - rect.height()) / 2;
                rect.left += mar;
                rect.right -= mar;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageLayout ly : puzzle.getLayouts()) {
            ly.getLocationRect(drawRect);
            drawRect.left = drawRect.left + getPaddingLeft();
            drawRect.right = drawRect.right + getPaddingLeft();
            drawRect.top = drawRect.top + getPaddingTop();
            drawRect.bottom = drawRect.bottom + getPaddingTop();

            LayoutUtils layoutUtil = LayoutUtils.getInstance();
            // Without a LayoutUtil instance no radius can be computed, so the loop stops and the
            // remaining cells get no shadow.
            if (layoutUtil == null) {
                break;
            }
            float r = layoutUtil.roundPx(roundSize * roundScale);
            // The radius always goes to shadowRect, even when a different shape is picked below.
            shadowRect.setRoundSize(r);

            // The first matching layout-draw type decides the shadow kind; any other type falls
            // back to a rectangle.
            if (ly.getLayoutDraw() instanceof SpecialPathMaskDrawExecutor) {
                setShape(ShadowMode.SPECIAL_PATH);
            } else if (ly.getLayoutDraw() instanceof CircularDrawExecutor) {
                setShape(ShadowMode.OVAL);
            } else if (ly.getLayoutDraw() instanceof PathMaskDrawExecutor) {
                setShape(ShadowMode.PATH);
            } else {
                setShape(ShadowMode.RECT);
            }

            // Must run after setShape, because squareRect checks which shadow is now selected.
            squareRect(drawRect);
            if (mShadow instanceof SpecialShadowPath) {
                ((SpecialShadowPath) mShadow).setStrokeWidth(pathStrokeWidth);
            }
            // Bounds are cast to int, so fractional edges are truncated toward zero.
            mShadow.setParameter(param, (int) drawRect.left, (int) drawRect.top, (int) drawRect.right, (int) drawRect.bottom);

            // Path shadows follow the cell's own outline: line-path layouts supply getPath, and
            // shape layouts supply getDrawPath.
            if (mShadow instanceof ShadowPath && ly instanceof LinePathImageLayout) {
                Path path = ((LinePathImageLayout) ly).getPath();
                ((ShadowPath) mShadow).setPath(path);
            }

            if (mShadow instanceof ShadowPath && ly instanceof ShapePathImageLayout) {
                Path path = ((ShapePathImageLayout) ly).getDrawPath();
                ((ShadowPath) mShadow).setPath(path);
            }

            if (mShadow instanceof SpecialShadowPath && ly instanceof SpecialShapePathImageLayout) {
                Path path = ((SpecialShapePathImageLayout) ly).getDrawPath();
                ((SpecialShadowPath) mShadow).setPath(path);
            }

            mShadow.onDraw(canvas);
        }
    }

    /**
     * Switches the given view, which need not be this one, to a software layer.
     */
    public void disableHardwareRendering(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Two-way selector: true picks the rectangle shadow and false picks the oval.
     */
    @Deprecated
    public void setShape(boolean isRect) {
        if (isRect) {
            if (!(mShadow instanceof ShadowRect)) {
                mShadow = shadowRect;
            }
        } else {
            if (!(mShadow instanceof ShadowOval)) {
                mShadow = shadowOval;
            }
        }
    }

    /**
     * Points mShadow at the matching cached instance. If the current shadow already has that type,
     * or the mode matches none of the branches, the selection stays as it is.
     */
    public void setShape(ShadowMode type) {
        if (type == ShadowMode.RECT) {
            if (!(mShadow instanceof ShadowRect)) {
                mShadow = shadowRect;
            }
        } else if (type == ShadowMode.OVAL) {
            if (!(mShadow instanceof ShadowOval)) {
                mShadow = shadowOval;
            }
        } else if (type == ShadowMode.PATH) {
            if (!(mShadow instanceof ShadowPath)) {
                mShadow = shadowPath;
            }
        } else if (type == ShadowMode.SPECIAL_PATH) {
            if (!(mShadow instanceof SpecialShadowPath)) {
                mShadow = specialShadowPath;
            }
        }
    }

    /**
     * Also copies the puzzle's round size, replacing the default that iniView set.
     */
    public void setPuzzle(LayoutPuzzle puzzle) {
        this.puzzle = puzzle;
        this.roundSize = puzzle.getRoundSize();
    }

    public void setLayoutRound(float scale) {
        this.roundScale = scale;
    }


    public void setPathStrokeWidth(float strokeWidth) {
        // The stored value is halved, so 8 becomes 4.
        this.pathStrokeWidth = strokeWidth / 2;
    }

    /**
     * Renders the shadows onto an export canvas of a different size. Each layout rect goes through
     * matrix and is then converted by LayoutUtil.scale between the canvas and decode sizes, and
     * path outlines are rebuilt in those same coordinates. Unlike onDraw, it ignores padding and
     * uses ZDepth.Depth3.
     */
    public void drawInBitmap(Canvas canvas, float scaleX, float scaleY, float offSet, int decodeWidth, int decodeHeight, int canvasWidth, int canvasHeight) {

        LayoutUtils layoutUtil = LayoutUtils.getInstance();


        // postTranslate followed by postScale maps x to (x + offSet) * scaleX, so x 10 with offSet
        // 5 and scaleX 2 gives 30.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offSet, offSet);
        matrix.postScale(scaleX, scaleY);

        RectF drawRect = new RectF();
        for (ImageLayout ly : puzzle.getLayouts()) {
            ly.getLocationRect(drawRect);
            matrix.mapRect(drawRect);

            RectF rect = new RectF(LayoutUtils.scale(drawRect.left, decodeWidth, canvasWidth), LayoutUtils.scale(drawRect.top, decodeHeight, canvasHeight), LayoutUtils.scale(drawRect.right, decodeWidth, canvasWidth), LayoutUtils.scale(drawRect.bottom, decodeHeight, canvasHeight));

            // The radius is computed against the larger side of the target canvas instead of this
            // view.
            float r = layoutUtil.roundPx(roundSize * roundScale, Math.max(canvas.getWidth(), canvas.getHeight()));

            shadowRect.setRoundSize(r);


            if (ly.getLayoutDraw() instanceof SpecialPathMaskDrawExecutor) {
                setShape(ShadowMode.SPECIAL_PATH);
            } else if (ly.getLayoutDraw() instanceof CircularDrawExecutor) {
                setShape(ShadowMode.OVAL);
            } else if (ly.getLayoutDraw() instanceof PathMaskDrawExecutor) {
                setShape(ShadowMode.PATH);
            } else {
                setShape(ShadowMode.RECT);
            }

            squareRect(rect);

            specialShadowPath.setSize(decodeWidth, decodeHeight);

            // A fresh parameter set for each cell leaves the view's own param untouched. Its blur
            // and offset pixels are rescaled from this view's height to decodeHeight, so the
            // shadow keeps its proportion on the export canvas.
            ZDepthParam param = new ZDepthParam();
            param.initZDepth(getContext(), ZDepth.Depth3);
            param.mBlurTopShadowPx = LayoutUtils.scale(param.mBlurTopShadowPx, decodeHeight, getHeight());
            param.mBlurBottomShadowPx = LayoutUtils.scale(param.mBlurBottomShadowPx, decodeHeight, getHeight());
            param.mOffsetYTopShadowPx = LayoutUtils.scale(param.mOffsetYTopShadowPx, decodeHeight, getHeight());
            param.mOffsetYBottomShadowPx = LayoutUtils.scale(param.mOffsetYBottomShadowPx, decodeHeight, getHeight());

            mShadow.setParameter(param, (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

            if (mShadow instanceof ShadowPath && ly instanceof LinePathImageLayout) {
                LinePathImageLayout lineLy = (LinePathImageLayout) ly;
                // For path shadows the bounds are reset to start at the origin, because the path
                // built below already carries absolute canvas coordinates.
                mShadow.setParameter(param, 0, 0, (int) rect.right, (int) rect.bottom);

                Path path = new Path();

                // A nonzero layout round selects the curved outline built from the bezier points.
                if (lineLy.getLayoutRound() != 0) {
                    List<PointF> bezierPointList = lineLy.getBezierPointList();
                    boolean first = true;
                    // Points come in groups of three: a corner reached by lineTo, then a control
                    // point and an end point for quadTo. The list size must be a multiple of
                    // three, or get(i + 1) or get(i + 2) runs past the end.
                    for (int i = 0; i < bezierPointList.size(); i = i + 3) {

                        float x1 = LayoutUtils.scale(bezierPointList.get(i).x, decodeWidth, canvasWidth) * scaleX + offSet;
                        float y1 = LayoutUtils.scale(bezierPointList.get(i).y, decodeHeight, canvasHeight) * scaleY + offSet;

                        // Only the first point starts with moveTo, so every segment joins into one
                        // outline that path.close finishes.
                        if (first) {
                            path.moveTo(x1, y1);
                            first = false;
                        }
                        path.lineTo(x1, y1);

                        float x2 = LayoutUtils.scale(bezierPointList.get(i + 1).x, decodeWidth, canvasWidth) * scaleX + offSet;
                        float y2 = LayoutUtils.scale(bezierPointList.get(i + 1).y, decodeHeight, canvasHeight) * scaleY + offSet;

                        float x3 = LayoutUtils.scale(bezierPointList.get(i + 2).x, decodeWidth, canvasWidth) * scaleX + offSet;
                        float y3 = LayoutUtils.scale(bezierPointList.get(i + 2).y, decodeHeight, canvasHeight) * scaleY + offSet;
                        path.quadTo(x2, y2, x3, y3);
                    }
                } else {
                    boolean first = true;
                    // Straight-edged cell: each converted vertex is joined to the previous one
                    // with a line.
                    for (PointF vertexPoint : lineLy.getVertexPointList()) {
                        float x = LayoutUtils.scale(vertexPoint.x, decodeWidth, canvasWidth) * scaleX + offSet;
                        float y = LayoutUtils.scale(vertexPoint.y, decodeHeight, canvasHeight) * scaleY + offSet;
                        if (first) {
                            path.moveTo(x, y);
                            first = false;
                        }
                        path.lineTo(x, y);
                    }
                }
                path.close();
                ((ShadowPath) mShadow).setPath(path);
            } else if (mShadow instanceof ShadowPath && ly instanceof ShapePathImageLayout) {
                ShapePathImageLayout shapePathImageLayout = (ShapePathImageLayout) ly;
                mShadow.setParameter(param, 0, 0, (int) rect.right, (int) rect.bottom);
                Path path = new Path(shapePathImageLayout.getDrawPath());

                RectF bounds = new RectF();
                shapePathImageLayout.getLocationRect(bounds);
                Matrix pathMatrix = new Matrix();
                // Scales the draw path by the decode-to-canvas ratio times scaleX and scaleY, then
                // moves it to the cell's converted top-left corner scaled and shifted by 2 *
                // offSet.
                pathMatrix.setScale(decodeWidth * scaleX / canvasWidth, decodeHeight * scaleY / canvasHeight);
                pathMatrix.postTranslate(LayoutUtils.scale(bounds.left, decodeWidth, canvasWidth) * scaleX + 2 * offSet, LayoutUtils.scale(bounds.top, decodeHeight, canvasHeight) * scaleY + 2 * offSet);
                path.transform(pathMatrix);
                path.close();

                ((ShadowPath) mShadow).setPath(path);
            } else if (mShadow instanceof SpecialShadowPath && ly instanceof SpecialShapePathImageLayout) {
                SpecialShapePathImageLayout specialShapePathImageLayout = (SpecialShapePathImageLayout) ly;
                mShadow.setParameter(param, 0, 0, (int) rect.right, (int) rect.bottom);
                Path path = new Path(specialShapePathImageLayout.getDrawPath());

                RectF bounds = new RectF();
                specialShapePathImageLayout.getLocationRect(bounds);
                Matrix pathMatrix = new Matrix();
                pathMatrix.setScale(decodeWidth * scaleX / canvasWidth, decodeHeight * scaleY / canvasHeight);
                pathMatrix.postTranslate(LayoutUtils.scale(bounds.left, decodeWidth, canvasWidth), LayoutUtils.scale(bounds.top, decodeHeight, canvasHeight));
                Log.e("<<<", "left=" + LayoutUtils.scale(bounds.left, decodeWidth, canvasWidth) + "--------top=" + LayoutUtils.scale(bounds.top, decodeHeight, canvasHeight));
                path.transform(pathMatrix);
                path.close();

                ((ShadowPath) mShadow).setPath(path);
            }

            // Special path shadows are rendered by SpecialShadowPath into a bitmap. Its alpha
            // channel is extracted through a paint with a 15-pixel normal blur at alpha 90 out of
            // 255, and the result is drawn at the canvas origin.
            if (mShadow instanceof SpecialShadowPath) {
                Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                blurPaint.setAlpha(90);
                blurPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
                int[] offset = new int[2];
                canvas.drawBitmap(((SpecialShadowPath) mShadow).drawInBitmap(1).extractAlpha(blurPaint, offset), 0, 0, blurPaint);
            } else {
                mShadow.onDraw(canvas);
            }
        }
    }

    /**
     * Shadow kinds that setShape accepts, each mapped to one cached Shadow instance.
     */
    public enum ShadowMode {
        RECT, OVAL, PATH, SPECIAL_PATH
    }
}

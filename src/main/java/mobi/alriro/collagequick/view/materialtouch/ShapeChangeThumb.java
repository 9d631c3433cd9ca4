/*
 * Works out four draggable handles at the side midpoints of a rotated shape and keeps one path for
 * drawing them plus one square hit box per handle. update() does all the geometry: it places the
 * handle centres on the unrotated axes, builds squares or circles around them, and rotates both
 * points and path about the centre. It then rebuilds the touch rects around the rotated centres.
 * draw() and the touch rects only reflect the last update() call, so setShowRect and setThumbSize
 * take effect on the next update. The stroke scale is read once in the constructor for thumbSize
 * and touchOffset, and again on every setAlpha for the shadow radius.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import util.DensityUtils;

import biz.renvania.ffplayerlibx.materials.utils.MaterialScreenShape;

public class ShapeChangeThumb {



    /**
     * Supplies the scale factor that multiplies thumbSize and touchOffset at construction and the
     * shadow radius in setAlpha.
     */
    public interface ShapeChangeThumbGet{
        /**
         * 画笔的描边缩放系数
         */
        float getStrokeScale();
    }

    public enum TouchType{
        /**
         * 未触摸任何点
         */
        NONE,
        /**
         * 触摸上方点
         */
        TOP,
        /**
         * 触摸左侧点
         */
        LEFT,
        /**
         * 触摸下方点
         */
        BOTTOM,
        /**
         * 触摸右侧点
         */
        RIGHT
    }

    /**
     * 画笔对象
     */
    Paint thumbPaint;

    /**
     * 四个触控点的区域
     */
    RectF topTouchRect;
    RectF bottomTouchRect;
    RectF leftTouchRect;
    RectF rightTouchRect;

    /**
     * 四个触控点坐标
     */
    float[] topButtonCent;
    float[] bottomButtonCent;
    float[] leftButtonCent;
    float[] rightButtonCent;

    /**
     * 控制点尺寸（宽高）
     */
    int thumbSize;
    /**
     * Holds all four handle shapes as subpaths of one path, so draw() paints them with a single
     * drawPath call.
     */
    Path thumbPath;

    /**
     * When true, update() draws squares of half-side thumbSize; when false, circles of radius
     * thumbSize.
     */
    boolean isShowRect = false;

    ShapeChangeThumbGet shapeChangeThumbGet;

    /**
     * 控制点触控区域的偏移量
     */
    int touchOffset;

    Context context;


    public ShapeChangeThumb(Context context, ShapeChangeThumbGet shapeChangeThumbGet){
        this.shapeChangeThumbGet = shapeChangeThumbGet;

        this.context = context;

        // Each centre is a two-element {x, y} array so Matrix.mapPoints can rotate it in place in
        // update().
        topButtonCent = new float[2];
        bottomButtonCent = new float[2];
        leftButtonCent = new float[2];
        rightButtonCent = new float[2];

        topTouchRect = new RectF();
        bottomTouchRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        float strokeScale = shapeChangeThumbGet.getStrokeScale();
        // The int cast truncates; for example, if dpToPx gives 8 and strokeScale is 1.5, thumbSize
        // is 12, used as a half-size or radius.
        thumbSize = (int)(DensityUtils.dpToPx(context,4)*strokeScale);
        thumbPath = new Path();

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.FILL);


        // This already includes strokeScale, so update uses it as is.
        touchOffset = DensityUtils.dpToPx(context,20*strokeScale);
    }

    /**
     * 绘制控制点
     */
    public void draw(Canvas canvas){
        canvas.drawPath(thumbPath,thumbPaint);
    }

    /**
     * 设置控制点的透明度
     */
    public void setAlpha(int alpha){
        thumbPaint.setAlpha(alpha);
        float strokeScale = shapeChangeThumbGet.getStrokeScale();
        // The shadow radius is one dp of pixels times strokeScale, and its colour reuses alpha so
        // the shadow fades together with the handles.
        int shadow = DensityUtils.dpToPx(context,1);
        thumbPaint.setShadowLayer(shadow*strokeScale,0,0, Color.argb(alpha,60,60,60));
    }

    public void setShowRect(boolean isShowRect){
        this.isShowRect = isShowRect;
    }


    /**
     * Changes only the drawn size on the next update(); the touch rects keep using touchOffset.
     */
    public void setThumbSize(int thumbSize){
        this.thumbSize = thumbSize;
    }

    /**
     * 根据当前形状，更新实际控制点坐标
     */
    public void update(float cx,float cy, float hWidth, float hHeight, float originAngAdd, MaterialScreenShape screenShape) {
        // For example, cx=100, cy=200, hWidth=50, hHeight=30, originAngAdd=5 gives top (100,175),
        // bottom (100,225), left (55,200), right (145,200) before rotation.
        topButtonCent[0] = cx;
        topButtonCent[1] = cy-hHeight+originAngAdd;
        bottomButtonCent[0] = cx;
        bottomButtonCent[1] = cy+hHeight-originAngAdd;
        leftButtonCent[0] = cx-hWidth+originAngAdd;
        leftButtonCent[1] = cy;
        rightButtonCent[0] = cx+hWidth-originAngAdd;
        rightButtonCent[1] = cy;
        // Clears the previous shapes; without this each update would add four more subpaths.
        thumbPath.reset();

        if(isShowRect){
            thumbPath.addRect(topButtonCent[0]-thumbSize, topButtonCent[1]-thumbSize,
                    topButtonCent[0]+thumbSize, topButtonCent[1]+thumbSize, Path.Direction.CCW);
            thumbPath.addRect(bottomButtonCent[0]-thumbSize, bottomButtonCent[1]-thumbSize,
                    bottomButtonCent[0]+thumbSize, bottomButtonCent[1]+thumbSize, Path.Direction.CCW);
            thumbPath.addRect(leftButtonCent[0]-thumbSize, leftButtonCent[1]-thumbSize,
                    leftButtonCent[0]+thumbSize, leftButtonCent[1]+thumbSize, Path.Direction.CCW);
            thumbPath.addRect(rightButtonCent[0]-thumbSize, rightButtonCent[1]-thumbSize,
                    rightButtonCent[0]+thumbSize, rightButtonCent[1]+thumbSize, Path.Direction.CCW);
        }else{
            thumbPath.addCircle(topButtonCent[0], topButtonCent[1], thumbSize, Path.Direction.CCW);
            thumbPath.addCircle(bottomButtonCent[0], bottomButtonCent[1], thumbSize, Path.Direction.CCW);
            thumbPath.addCircle(leftButtonCent[0], leftButtonCent[1], thumbSize, Path.Direction.CCW);
            thumbPath.addCircle(rightButtonCent[0], rightButtonCent[1], thumbSize, Path.Direction.CCW);
        }
        thumbPath.close();

        //绕中心旋转
        Matrix matrix = new Matrix();
        // Rotation is in degrees about (cx, cy); the same matrix moves both the centres and the
        // path, so the hit boxes follow what is drawn.
        matrix.postRotate(screenShape.getRotation(),cx,cy);

        matrix.mapPoints(topButtonCent);
        matrix.mapPoints(bottomButtonCent);
        matrix.mapPoints(leftButtonCent);
        matrix.mapPoints(rightButtonCent);

        thumbPath.transform(matrix);

        //更新点触区域
        float offset = touchOffset;
        // Hit boxes stay axis-aligned squares of half-side touchOffset around the rotated centres;
        // a touchOffset of 60 gives a 120 by 120 box.
        topTouchRect.set(topButtonCent[0]-offset, topButtonCent[1] - offset,
                topButtonCent[0]+offset,topButtonCent[1] + offset);

        bottomTouchRect.set(bottomButtonCent[0]-offset, bottomButtonCent[1] - offset,
                bottomButtonCent[0]+offset,bottomButtonCent[1] + offset);

        leftTouchRect.set(leftButtonCent[0]-offset, leftButtonCent[1] - offset,
                leftButtonCent[0]+offset,leftButtonCent[1] + offset);

        rightTouchRect.set(rightButtonCent[0]-offset, rightButtonCent[1] - offset,
                rightButtonCent[0]+offset,rightButtonCent[1] + offset);
    }

}

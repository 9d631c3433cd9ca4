/*
 * Draws a progress bar that runs clockwise around the border of a rectangle centred in the view,
 * optionally with a dark mask and a percentage label. onSizeChanged picks the rectangle's size
 * from the ratio, builds a closed rectangular path and measures its perimeter. setCurProgress
 * stores a clamped value and a rounded percentage, then requests a redraw. onDraw strokes the part
 * of the path that matches the progress. Nothing is drawn until the view has been sized, because
 * pathMeasure is only created in onSizeChanged.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import util.DensityUtil;

public class SquareProgress extends View {
    /**
     * Alpha is zero, so the full-length track is invisible and only the progress segment shows.
     */
    private int maxColor = Color.parseColor("#00000000");
    private int curColor = Color.parseColor("#B6FA2D");
    private int dotColor = Color.RED;
    private Paint maxPaint;
    private Paint curPaint;
    private Paint textPaint;
    private Paint dotPaint;
    private float maxProgressWidth;
    private float curProgressWidth;
    private float dotDiameter;
    /**
     * Progress is counted in 1000 steps, while the label shows whole percents.
     */
    private int maxProgress = 1000;
    private int curProgress = 0;

    private boolean canDisplayDot = false;
    private float dotCX;
    private float dotCY;
    private float ratio;

    private int parentWidth;
    private int parentHeight;

    private int width;
    private int height;

    private Path maxPath;
    private Path curPath;
    private float allLength;
    /**
     * Measured perimeter of maxPath; onDraw scales this value by the progress fraction.
     */
    private float distance;
    private PathMeasure pathMeasure;
    private float proWidth;
    private float proHeight;

    private boolean isDrawText = true;

    public SquareProgress(Context context) {
        super(context);
        initView();
    }


    private void initView() {

        maxPath = new Path();
        curPath = new Path();

        curPaint = new Paint();
        curProgressWidth = DensityUtil.dpToPx(getContext(), 4.0f);
        curPaint.setAntiAlias(true); // 抗锯齿
        curPaint.setStyle(Paint.Style.STROKE);
        curPaint.setStrokeWidth(curProgressWidth);
        curPaint.setColor(curColor);

        maxProgressWidth = DensityUtil.dpToPx(getContext(), 4.0f);
        maxPaint = new Paint();
        maxPaint.setAntiAlias(true); // 抗锯齿
        maxPaint.setColor(maxColor);
        // 设置画笔风格，空心或者实心
        maxPaint.setStyle(Paint.Style.STROKE);
        // 设置空心的外框的宽度
        maxPaint.setStrokeWidth(maxProgressWidth);

        dotPaint = new Paint();
        dotDiameter = DensityUtil.dpToPx(getContext(), 4.0f);
        dotPaint.setAntiAlias(true); // 抗锯齿
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);

        maxRectShape = new RectShape();
        curRectShape = new RectShape();

        maskRect = new Rect();
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#4D000000"));
        maskPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtil.dpToPx(getContext(), 22.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pathMeasure is still null before the first onSizeChanged, so drawing is skipped until
        // then.
        if (curPath == null || maskRect == null || maxPath == null || pathMeasure == null) {
            return;
        }
        curPath.reset();
        // Repeats the inset rectangle from onSizeChanged, shifting it in by half the stroke width
        // so the stroke stays inside the chosen area.
        int left = (int)((parentWidth - width) / 2 + maxProgressWidth / 2);
        int top = (int)((parentHeight - height) / 2 + maxProgressWidth / 2);
        int right = (int) (left + width - maxProgressWidth) + 1;
        int bottom = (int) (top + height - maxProgressWidth) + 1;

        // The mask and label disappear once the rounded percentage reaches 100, for example at 995
        // of 1000.
        if (isDrawText && textProgress != 100) {
            maskRect.set(left - (int) maxProgressWidth / 2, top - (int) maxProgressWidth / 2,
                    right + (int) maxProgressWidth / 2, bottom + (int) maxProgressWidth);
            canvas.drawRect(maskRect, maskPaint);
            String per = textProgress + "%";
            Rect rect = new Rect();
            textPaint.getTextBounds(per, 0, per.length(), rect);
            // Text bounds are measured from the baseline, so subtracting their vertical midpoint
            // centres the glyphs on the view's centre.
            canvas.drawText(per, (float)parentWidth/2.0f ,(float)parentHeight /2.0f - (rect.top + rect.bottom) / 2.0f, textPaint);
        }
        canvas.drawPath(maxPath, maxPaint);

        allLength = 2*(proWidth+proHeight);
        // Clamped again so the segment length never goes beyond the path's length.
        float offset = (float)curProgress/(float)maxProgress;
        offset = Math.max(0,Math.min(1,offset));
        float realLen = distance*offset;
        // The segment starts at the top-left corner and moves clockwise. For example, 250 of 1000
        // on a 1172 px perimeter gives 293 px, which reaches exactly the top-right corner of a 293
        // px square.
        pathMeasure.getSegment(0,realLen,curPath,true);
        canvas.drawPath(curPath,curPaint);

        if (canDisplayDot) {
            canvas.drawCircle(dotCX ,dotCY ,0.6f * dotDiameter ,dotPaint);
        }

    }

    private int textProgress;

    private RectShape maxRectShape;
    private RectShape curRectShape;

    private Rect maskRect;
    private Paint maskPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w;
        int height = h;
        // A ratio above 1 fills the whole view. A ratio below 1 keeps the full height and sets the
        // width to height times the ratio.
        if (ratio == 4f / 3f || ratio > 1) {
            width = w;
            height = h;
        } else if (ratio < 1) {
            width = (int) (h * ratio);
            height = h;
        } else {
            // A ratio of exactly 1 uses a square whose side is the smaller view dimension.
            width = w > h ? h : w;
            height = w > h ? h : w;
        }
        this.parentWidth = w;
        this.parentHeight = h;
        this.width = width;
        this.height = height;
        pathMeasure = new PathMeasure();
        // Example: w=400, h=300, ratio 1, stroke 8 px gives left 54, top 4, right 347 and bottom
        // 297. The sides are then 293 px and the perimeter is 1172 px.
        int left = (int)((parentWidth - width) / 2 + maxProgressWidth / 2);
        int top = (int)((parentHeight - height) / 2 + maxProgressWidth / 2);
        int right = (int) (left + width - maxProgressWidth) + 1;
        int bottom = (int) (top + height - maxProgressWidth) + 1;
        proWidth = right - left;
        proHeight = bottom - top;
        maxPath.reset();
        maxPath.moveTo(left,top);
        maxPath.lineTo(right,top);
        maxPath.lineTo(right,bottom);
        maxPath.lineTo(left,bottom);
        maxPath.close();
        pathMeasure.setPath(maxPath,true);
        distance = pathMeasure.getLength();

    }

    public void setCurProgress(int progress) {
        // Out-of-range values are pinned, so -5 becomes 0 and 1200 becomes 1000.
        this.curProgress = Math.max(0,Math.min(maxProgress,progress));
        textProgress = Math.round((float)curProgress/(float)maxProgress*100f);
        invalidate();
    }

    /**
     * No invalidate is called here, so the change only shows at the next redraw.
     */
    public void setDrawText(boolean isDrawText) {
        this.isDrawText = isDrawText;
    }

    /**
     * The ratio must be set before the first onSizeChanged, because only that method reads it.
     */
    public SquareProgress(Context context, float ratio) {
        super(context);
        this.ratio = ratio;
        initView();
    }
}

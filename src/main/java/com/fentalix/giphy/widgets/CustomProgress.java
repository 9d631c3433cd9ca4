/*
 * Custom view that draws a rounded horizontal progress bar with its percentage centred on it.
 * Three rounded rectangles are layered with 2dp corners: a full-size background, a track inset by
 * 1dp, and the filled part growing from the left. The label is drawn on top. Sizes come from
 * onMeasure, and setmProgress triggers a redraw.
 */
package com.fentalix.giphy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fentalix.giphy.R;

import util.DensityUtil;

public class CustomProgress extends View {

    private Paint mBack;
    private Paint mCurrentProgress;
    private Paint mMaxProgress;
    private Paint mPaintText;
    private int mProgress;
    private int mWidth;
    private int mHeight;
    private Rect rect;


    public int getmProgress() {
        return mProgress;
    }


    public CustomProgress(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //先画一个圆角矩形，作为背景
        canvas.drawRoundRect(0, 0, mWidth, mHeight, DensityUtil.dp2px(getContext(),2f), DensityUtil.dp2px(getContext(),2f), mBack);


        // The track sits 1dp inside the background, which leaves a 1dp border. The filled bar then
        // spans from the left edge to mWidth * mProgress / 100. The multiplication happens first,
        // so integer division keeps precision: a width of 300 at 40 gives 120px.
        canvas.drawRoundRect(0 + DensityUtil.dp2px(getContext(),1f), 0 + DensityUtil.dp2px(getContext(),1f), mWidth - DensityUtil.dp2px(getContext(),1f), mHeight - DensityUtil.dp2px(getContext(),1f),
                DensityUtil.dp2px(getContext(),2f), DensityUtil.dp2px(getContext(),2f), mMaxProgress);
        //再画一个圆角矩形代表进度。左边代表当前进度，右边代表最大值
        canvas.drawRoundRect(0, 0, mWidth * mProgress / 100, mHeight, DensityUtil.dp2px(getContext(),2f), DensityUtil.dp2px(getContext(),2f), mCurrentProgress);
        //把进度输出到View上面

        Paint.FontMetrics fontMetrics = mPaintText.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        rect = new Rect(0, 0, mWidth, mHeight);
        // top is negative and bottom positive, so subtracting their halves moves the baseline down
        // to centre the glyphs vertically. For example, with centerY 20, top -12 and bottom 3,
        // this gives 20 + 6 - 1.5 = 24.5, truncated to 24.
        int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);
        //绘制文字
        canvas.drawText(mProgress + "%", rect.centerX(),
                baseLineY, mPaintText);
    }

    /**
     * 测量大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the measured size for onDraw, which uses it for every rectangle and for the label
        // position.
        mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    }

    /**
     * Expects a percentage from 0 to 100; values outside that range make the bar overrun or
     * reverse and show as-is in the label.
     */
    public void setmProgress(int mProgress) {
        this.mProgress = mProgress;
        invalidate();
    }

    /**
     * The only constructor that creates the paints, which onDraw needs; it is the one used when
     * the view is inflated from XML.
     */
    public CustomProgress(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);

        mBack = new Paint();//整个进度条背景
        mBack.setColor(getResources().getColor(R.color.current_progress));//背景颜色
        mBack.setAntiAlias(true);//设置抗锯齿

        mCurrentProgress = new Paint();//当前进度条
        mCurrentProgress.setColor(getResources().getColor(R.color.current_progress));//当前进度条颜色
        mCurrentProgress.setAntiAlias(true);//设置抗锯齿


        mMaxProgress = new Paint();//当前最大条
        mMaxProgress.setColor(getResources().getColor(R.color.download_bg));//最大进度条颜色
        mMaxProgress.setAntiAlias(true);//设置抗锯齿


        mPaintText = new Paint();//文本
        mPaintText.setColor(getResources().getColor(R.color.paint_text));//文本颜色
        mPaintText.setStrokeWidth(5f);
        mPaintText.setAntiAlias(true);//设置抗锯齿
        mPaintText.setTextSize(DensityUtil.dp2px(getContext(),12f));
        // Centre alignment makes drawText's x the middle of the text, so rect.centerX() centres
        // the label horizontally.
        mPaintText.setTextAlign(Paint.Align.CENTER);
    }
}

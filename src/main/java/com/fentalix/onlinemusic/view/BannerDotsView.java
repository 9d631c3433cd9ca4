/*
 * Draws a horizontal row of filled dots centered on the screen width, with one dot in a second
 * color marking the current banner page. The count, radius, spacing and both colors come from the
 * bannerDots XML attributes, each with a fallback. onDraw paints the whole row, then paints the
 * selected dot over the one at index. setDotsCurrent moves the marker and redraws.
 */
package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fentalix.onlinemusic.R;

import util.DensityUtils;

public class BannerDotsView extends View {
    private Paint mPaint; //点paint

    private Paint selectPaint; // 当前位置点paint

    private int dotsCount = 0; // 点的个数

    private float dotsRadius = 0; // 点的半径

    private float dotsSpacing = 0; // 点之间的间隔

    private int dotsColor; //点的颜色

    private int dotsSelectColor; //当前页面点的颜色

    private float circleCenterX; //bannerDots 开始位置

    private int index; // 当前位置

    public BannerDotsView(Context context) {
        this(context, null);
    }

    public BannerDotsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerDotsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.bannerDots, 0, 0);
        dotsCount = ta.getInteger(R.styleable.bannerDots_dotsCounts, 5);
        // The fallbacks 2 and 5 are used as raw pixels, since getDimension returns them unchanged.
        dotsRadius = ta.getDimension(R.styleable.bannerDots_dotsRadius, 2);
        dotsSpacing = ta.getDimension(R.styleable.bannerDots_dotsSpacing, 5);
        dotsColor = ta.getColor(R.styleable.bannerDots_dotsColor, 0xffff0000);
        dotsSelectColor = ta.getColor(R.styleable.bannerDots_dotsSelectColor, 0xff00ff00);
        circleCenterX = ta.getDimension(R.styleable.bannerDots_circleCenterX, 50);
        // dotsCount and dotsSpacing must already be read here, because the start is computed from
        // them; the result replaces the circleCenterX attribute value read just before.
        setCircleCenterX(DensityUtils.getScreenWidth(getContext()));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(dotsColor);
        mPaint.setStyle(Paint.Style.FILL);
        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(dotsSelectColor);
        selectPaint.setStyle(Paint.Style.FILL);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float posX = circleCenterX; // 横坐标
        // Every dot's center sits 8 px from the top, so a view shorter than 8 + dotsRadius clips
        // the dots.
        float posY = 8; // 纵坐标
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(posX, posY, dotsRadius, mPaint);
            posX = posX + dotsSpacing;
        }
        // The marker lands at circleCenterX + index * dotsSpacing; index needs to stay in
        // 0..dotsCount-1 to cover a dot of the row.
        float current_posX = circleCenterX;
        for (int i = 0; i < index; i++) {
            current_posX = current_posX + dotsSpacing;
        }
        canvas.drawCircle(current_posX, posY, dotsRadius, selectPaint);
    }

    // 设置开始位置
    public void setCircleCenterX(int screenWidth) {
        // screenWidth / 2 is integer division; e.g. width 1080, spacing 20, count 5 gives 540 - 20
        // * 4 / 2 = 500, so the dots sit at 500 to 580 around 540.
        circleCenterX = screenWidth/2 - (dotsSpacing * (dotsCount-1)/2);
    }


    /**
     * 设置点的个数
     *
     * @param dotsCount 点的数量
     */
    public void setDotsCount(int dotsCount) {
        // The start is not recomputed and no redraw is requested here, so setCircleCenterX and
        // invalidate need calling after a count change to keep the row centered.
        this.dotsCount = dotsCount;
    }

    /**
     * 应用在banner中, 设置当前在哪个位置
     *
     * @param index 当前banner位置
     */
    public void setDotsCurrent(int index) {
        this.index = index;
        invalidate();
    }

}

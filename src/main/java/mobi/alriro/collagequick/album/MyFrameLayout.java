/*
 * FrameLayout that clips its children to a rounded rectangle. Until a Y scale is set, the clip is
 * the full view bounds built in onSizeChanged. After setmScaleX and setmScaleY are called,
 * dispatchDraw rebuilds a centered rect that morphs between the view's width and height. The start
 * values must be set before the scale setters, because the setters normalize against them.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import util.DensityUtils;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class MyFrameLayout extends FrameLayout {

    private static int DEFAULT_BACKGROUND_COlOR = Color.parseColor("#ffffffff");

    private Path path;
    /**
     * initView replaces this with 30; setRoundRadius takes dp and stores pixels.
     */
    private float roundRadius = 3;
    private RectF rectF = new RectF();

    /**
     * A value of -1 means no scale has been set yet, and dispatchDraw then keeps the path built in
     * onSizeChanged.
     */
    float mScaleY = -1;
    float mScaleX = -1;

    float startScaleY = -1;
    float startScaleX = -1;

    public MyFrameLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        roundRadius = 30;
        path = new Path();
        setWillNotDraw(false);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mScaleY != -1) {
            path.reset();
            // At mScaleY 0 the rect height equals the width, and at 1 it is the full height; for a
            // 600 by 1000 view, 0.5 gives 800. The width works the other way: mScaleX 0 gives the
            // height and 1 gives the width.
            float scaleY = (getMeasuredHeight() - getMeasuredWidth()) * mScaleY + getMeasuredWidth();
            float scaleX = (getMeasuredWidth() - getMeasuredHeight()) * mScaleX + getMeasuredHeight();
            rectF.set(
                    getMeasuredWidth() / 2.0f - scaleX/2,
                    getMeasuredHeight() / 2.0f - scaleY/2,
                    getMeasuredWidth() / 2.0f + scaleX/2,
                    getMeasuredHeight() / 2.0f + scaleY/2);
            path.addRoundRect(rectF, roundRadius, roundRadius, Path.Direction.CW);
        }

        // If clipPath throws, the children are drawn unclipped, and the saved count is still
        // restored.
        int count = canvas.save();
        try {
            canvas.clipPath(path, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        path.reset();
        // The clip covers the whole view: with spaceTop equal to the height, the top is 0 and the
        // bottom is the height.
        float spaceTop = getMeasuredHeight();
        rectF.set(
                0, (getMeasuredHeight() - spaceTop) / 2.0f, getMeasuredWidth(),  (getMeasuredHeight() - spaceTop) / 2.0f + spaceTop);
        path.addRoundRect(rectF, roundRadius, roundRadius, Path.Direction.CW);
    }


    public void setRoundRadius(float roundRadius) {
        this.roundRadius = (DensityUtils.dp2px(CollageQuickApplication.context,roundRadius));
    }

    public void setStartScaleX(float startScaleX) {
        this.startScaleX = startScaleX;
    }

    public void setStartScaleY(float startScaleY) {
        this.startScaleY = startScaleY;
    }

    public void setmScaleX(float mScaleX) {
        // Maps the raw scale so that startScaleX becomes 0 and 1 stays 1. With startScaleX 0.6, a
        // raw 0.8 gives 1 - 0.2/0.4 = 0.5.
        this.mScaleX = 1.0f-(1.0f-mScaleX)/(1.0f-startScaleX);
        invalidate();
    }

    public void setmScaleY(float mScaleY) {
        this.mScaleY = 1.0f-(1.0f-mScaleY)/(1.0f-startScaleY);
        invalidate();
    }
}

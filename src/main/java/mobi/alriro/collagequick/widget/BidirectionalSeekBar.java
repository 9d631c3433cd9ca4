/*
 * A horizontal slider whose value runs from -100 to 100, with zero at the middle of the view.
 * onSizeChanged lays out the track between the paddings and sets the centre point. onTouchEvent
 * turns the touch x into progress and reports it to the listener. onDraw draws a grey track, an
 * accent line from the centre to the thumb, a centre dot, and the thumb, with a shadow ring while
 * the thumb is touched. setProgress sets both the shown value and the baseline that is compared on
 * release.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.DensityUtil;

import mobi.alriro.collagequick.R;

public class BidirectionalSeekBar extends View {
    private float thumbRadius;
    private float shadowRadius;
    private float centerPointRadius;
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private Paint paintBackground;
    private Paint paintAccent;
    private Paint paintLine;
    private float centerX;
    private float centerY;
    private boolean isTouchDown;
    private float pointX;
    /**
     * minValue and maxValue are used only through their span (200) to scale touch distance into
     * progress.
     */
    private float minValue = -100;
    private float maxValue = 100;
    private int progress;
    /**
     * oriProgress changes only in setProgress, so it is the baseline that decides whether
     * onProgressFinish fires.
     */
    private int oriProgress;
    /**
     * Half the track width corresponds to this many progress units on each side of the centre.
     */
    private int MAX_PROGRESS = 100;
    private int width;
    private float paddingStart;
    private float paddingEnd;
    private CallBackListener callBack;

    /**
     * The thumb position comes from progress, not from the last touch, so a value set with
     * setProgress is drawn in the same place a drag to it would reach.
     */
    private void drawPop(Canvas canvas) {
        // The track width is taken as width minus twice paddingStart. For example, width 1000,
        // paddingStart 50 and progress 50 give 900/2*50/100 = 225, so the thumb sits at centerX +
        // 225.
        float currentW = (width - paddingStart * 2) / 2 * progress / MAX_PROGRESS;

        float x = centerX + currentW;

        canvas.drawLine(centerX, centerY, x, centerY, paintLine);

        canvas.drawCircle(centerX, centerY, centerPointRadius, paintAccent);
        if (isTouchDown) {
            // paintAccent is shared, so its colour is set for the shadow and then reset to white.
            // The reset also keeps the centre dot white on the next frame.
            paintAccent.setColor(Color.parseColor("#80000000"));
            canvas.drawCircle(x, centerY, shadowRadius, paintAccent);
        }
        paintAccent.setColor(Color.WHITE);
        canvas.drawCircle(x, centerY, thumbRadius, paintAccent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(startX, startY, stopX, stopY, paintBackground);
        drawPop(canvas);
    }

    public BidirectionalSeekBar(Context context) {
        this(context, null);
    }


    public BidirectionalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground.setColor(Color.parseColor("#464646"));
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setStrokeCap(Paint.Cap.ROUND);
        paintBackground.setStrokeWidth(DensityUtil.dpToPx(getContext(), 4));


        paintAccent = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAccent.setColor(Color.WHITE);
        paintAccent.setStyle(Paint.Style.FILL);
        paintAccent.setStrokeCap(Paint.Cap.ROUND);
        paintAccent.setStrokeWidth(DensityUtil.dpToPx(getContext(), 4));

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(getContext().getResources().getColor(R.color.colorAccent));
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeWidth(DensityUtil.dpToPx(getContext(), 4));

        thumbRadius = DensityUtil.dpToPx(getContext(), 8);
        shadowRadius = DensityUtil.dpToPx(getContext(), 10);
        centerPointRadius=DensityUtil.dpToPx(getContext(), 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        paddingStart = getPaddingStart();
        paddingEnd = getPaddingEnd();
        startX = paddingStart;
        stopX = width - paddingEnd;
        startY = stopY = h / 2f;

        // The centre is the middle of the whole view, not the middle of the padded track.
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                pointX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                isTouchDown = true;
                pointX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                if (callBack != null)
                    callBack.onStopTracking();
                // Finish is reported only when the released value differs from the last value
                // given to setProgress. onStopTracking fires on every release or cancel.
                if (oriProgress != progress && callBack != null)
                    callBack.onProgressFinish();
                break;
            default:
                break;
        }

        // The touch x is clamped to the track ends, so progress stays within -100 to 100.
        if (pointX < startX) pointX = startX;
        else if (pointX > stopX) pointX = stopX;


        // On release isTouchDown is already false, so progress keeps the value from the last down
        // or move event.
        if (isTouchDown) {
            // For example, width 1000, paddingStart 50 and a touch at x 725 give (725-500)/900*200
            // = 50. The cast truncates toward zero.
            progress = (int) ((pointX - centerX) / (width - paddingStart * 2) * (maxValue - minValue));
            float currentW = (width - paddingStart * 2) / 2 * progress / MAX_PROGRESS;
            float x = centerX + currentW;
            if (callBack != null) callBack.onCurrentProgress(progress, x);
        }

        postInvalidate();
        // Every event is consumed, so the move and up events of the gesture keep arriving here.
        return true;
    }

    public void setOnProgressCallBackListener(CallBackListener onProgressCallBackListener) {
        callBack = onProgressCallBackListener;
    }


    /**
     * Sets a new baseline, so a later release reports finish only if the user moved away from this
     * value.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        oriProgress = progress;
        postInvalidate();
    }

    public interface CallBackListener {
        void onCurrentProgress(int progress, float x);

        void onStopTracking();

        void onProgressFinish();
    }
}

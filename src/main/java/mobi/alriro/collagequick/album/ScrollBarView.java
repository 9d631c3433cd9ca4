/*
 * A vertical drag handle: a square drawable as wide as the view is drawn at a vertical offset,
 * moved by the finger through a GestureDetector or set from outside with setLocation. Dragging
 * reports the handle's top as a fraction of its travel range through onScrollChanged, lifting or
 * cancelling reports the last fraction through onScrollChangedEnd, and a single tap on the handle
 * calls onScrollToTop. The size and travel range come from onSizeChanged, so before the first
 * layout setLocation gives a zero-sized handle at 0.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import mobi.alriro.collagequick.R;

public class ScrollBarView extends View {
    private Drawable drawable;
    /**
     * Handle rectangle in view coordinates; onDraw copies it into the drawable's bounds, so the
     * tap test on drawable.getBounds() sees the position as of the last draw.
     */
    private Rect drawableLocation;
    private GestureDetector gestureDetector;
    private int location = 0;
    private Handler handler = new Handler();
    private int iconWidth;
    /**
     * After onSizeChanged this holds the travel range, height minus handle side, and is the
     * divisor for every reported fraction; a 1000 px tall, 60 px wide view gives 940.
     */
    private int viewHeight;
    private onScrollBarListener onScrollBarListener;

    /**
     * Each value passed is location divided by viewHeight, so 0 at the top and 1 at the bottom of
     * the travel range.
     */
    public interface onScrollBarListener {
        void onScrollChanged(float changeValue);

        void onScrollChangedEnd(float changeValue);

        void onScrollToTop();
    }

    public ScrollBarView(Context context) {
        super(context);
        init();
    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        drawable = getResources().getDrawable(R.drawable.img_camera_drag);
        drawableLocation = new Rect();
        gestureDetector = new GestureDetector(getContext(), new SingleTapDetector());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.setBounds(drawableLocation.left, drawableLocation.top, drawableLocation.right, drawableLocation.bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        iconWidth = w;
        viewHeight = h;
        // Keeps the current top offset and makes the handle a w-by-w square.
        drawableLocation.set(0, location, w, location + w);
        viewHeight -= drawableLocation.width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A fully transparent bar takes no gestures and leaves the event to the base View.
        if (getAlpha() == 0) return super.onTouchEvent(event);

        // Every event goes to the detector first, so taps and drags are seen whichever branch
        // below returns.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true for a DOWN inside the handle claims the gesture; a DOWN elsewhere is
            // left to the base View.
            if (drawableLocation.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
            return super.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

            if (onScrollBarListener != null)
                onScrollBarListener.onScrollChangedEnd(((float) location) / viewHeight);
            return true;
        } else {
            return true;

        }
    }


    public void setLocation(float per) {
        // Values above 1 are clamped; with viewHeight 940, per 0.5 puts the handle top at 470.
        if (per > 1) per = 1;
        location = (int) (viewHeight * per);
        drawableLocation.set(0, location, iconWidth, location + iconWidth);
        invalidate();
    }


    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Only a tap that lands on the handle as last drawn scrolls to the top.
            if (drawable.getBounds().contains((int) e.getX(), (int) e.getY())) {
                if (onScrollBarListener != null)
                    onScrollBarListener.onScrollToTop();
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The handle top follows the finger's y, clamped to 0 and to measured height minus
            // handle height; with height 1000, handle 60 and the finger at 980, location becomes
            // 940 and 940 / 940 = 1 is reported.
            location = (int) e2.getY();
            if (e2.getY() <= 0) {
                location = 0;
            }
            if (e2.getY() >= getMeasuredHeight() - drawable.getBounds().height()) {
                location = getMeasuredHeight() - drawable.getBounds().height();
            }
            drawableLocation.set(0, location, iconWidth, location + iconWidth);
            if (onScrollBarListener != null)
                onScrollBarListener.onScrollChanged(((float) location) / viewHeight);
            invalidate();
            return true;
        }
    }

    public void setOnScrollBarListener(onScrollBarListener onScrollBarListener) {
        this.onScrollBarListener = onScrollBarListener;
    }


}

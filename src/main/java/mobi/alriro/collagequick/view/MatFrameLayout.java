/*
 * Frames child views inside a display area supplied from outside: updateShowSize records that area
 * and the content size, toMat turns them into a scale and a vertical offset, and dispatchDraw
 * applies both to the canvas before the children draw. The view's own bounds come from
 * onSizeChanged, which also forwards size changes to an optional listener. The view should
 * therefore be sized before updateShowSize runs, since toMat compares against those bounds.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MatFrameLayout extends FrameLayout {

    /**
     * Uniform scale applied around the canvas centre in dispatchDraw; 1 means children draw at
     * their natural size.
     */
    private float scale = 1;

    //边框和图片显示部分的差值
    private float centYOffset;

    private Rect contentRect;
    private Rect showRect;
    private Rect selfRect;

    public MatFrameLayout(@NonNull Context context) {
        super(context);
        iniView();
    }

    public MatFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();

    }

    public MatFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        showRect = new Rect();
        selfRect = new Rect();
        contentRect = new Rect();
    }


    /**
     * Example: own height 1000, show height 1200, content height 1500 gives offset (1200-1000)/2 =
     * 100 and scale 1200/1500 = 0.8. Content no taller than the show area keeps scale 1. Results
     * are only stored and take effect on the next draw.
     */
    private void toMat() {
        // When the show area equals the view's own bounds nothing needs framing, so scale and
        // offset reset to neutral.
        if (selfRect.left == showRect.left && selfRect.top == showRect.top && selfRect.right == showRect.right && selfRect.bottom == showRect.bottom) {
            scale = 1;
            centYOffset = 0;
            return;
        }

        float diff = showRect.height() - selfRect.height();

        float newScaleY = diff / 2;

        float newScale = 1;


        if (contentRect.height()>showRect.height()){
            newScale = showRect.height() / (float) contentRect.height();
        }


        if (newScaleY == centYOffset && newScale == scale) {
            return;
        }

        centYOffset = newScaleY;
        scale = newScale;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A zero scale, reached when the show area has zero height and the content is taller,
        // skips scaling instead of collapsing the drawing.
        if (scale != 0) {
            canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        }
        canvas.translate(0, centYOffset);
        super.dispatchDraw(canvas);
    }


    public interface OnSizeChangedListener {

        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }


    public OnSizeChangedListener getListener() {
        return listener;
    }

    private OnSizeChangedListener listener;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        selfRect.set(0, 0, w, h);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }


    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public void updateShowSize(Rect showRect, Rect contentRect) {

        this.showRect.set(showRect);

        this.contentRect.set(contentRect);

        toMat();
    }
}

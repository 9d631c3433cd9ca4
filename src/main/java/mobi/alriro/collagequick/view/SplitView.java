package mobi.alriro.collagequick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Content area of a bottom panel that the user can pull down to close: a downward drag moves it
 * with the finger, and letting go past a quarter of its height reports a close, otherwise it slides
 * back.
 */
public class SplitView extends LinearLayout {

    /** Told when the user pulled the panel down far enough to close it. */
    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener onCloseListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public SplitView(Context context) {
        this(context, null);
    }

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getRawY() - downY;
            // Only a mostly vertical pull downwards is taken from the children.
            dragging = dy > touchSlop && dy > Math.abs(ev.getRawX() - downX);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0f, ev.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean close = getTranslationY() > getHeight() / 4f;
                animate().translationY(0f).setDuration(150).start();
                dragging = false;
                if (close && onCloseListener != null) {
                    onCloseListener.onClose();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

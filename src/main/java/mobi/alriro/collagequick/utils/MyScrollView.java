/*
 * A ScrollView that intercepts touch events only while setScroll(true) is in effect. Otherwise it
 * always lets its children keep the touches, so the view itself never starts a drag.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    /**
     * Defaults to false, so interception is off until setScroll(true) is called.
     */
    private boolean isScroll;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Defers to ScrollView's normal drag detection only while enabled.
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }


    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}

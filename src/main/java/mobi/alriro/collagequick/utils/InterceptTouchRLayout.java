/*
 * A RelativeLayout that passes every touch event reaching its own onTouchEvent to an optional
 * callback and always consumes the event.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRLayout extends RelativeLayout {
    private TouchEventCall touchEventCall;

    public InterceptTouchRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventCall getTouchEventCall() {
        return touchEventCall;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventCall != null) {
            touchEventCall.onTouchEvent(event);
        }
        // Returning true even without a callback makes this view claim ACTION_DOWN, so it keeps
        // receiving the rest of that gesture.
        return true;
    }

    public void setTouchEventCall(TouchEventCall touchEventCall) {
        this.touchEventCall = touchEventCall;
    }

    public interface TouchEventCall {
        void onTouchEvent(MotionEvent event);
    }
}

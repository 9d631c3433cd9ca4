/*
 * A RelativeLayout that passes each touch event reaching its own onTouchEvent to an optional
 * callback and always reports the event as consumed.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchRLayout extends RelativeLayout {

	private TouchEventCall touchEventCall;

	public InterceptTouchRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(touchEventCall != null){
			touchEventCall.onTouchEvent(event);
		}
		// Returning true, even without a callback, keeps the rest of the gesture coming here after
		// DOWN and stops the event from passing further up.
		return true;
	}

	public TouchEventCall getTouchEventCall() {
		return touchEventCall;
	}

	public void setTouchEventCall(TouchEventCall touchEventCall) {
		this.touchEventCall = touchEventCall;
	}

	/**
	 * Receives every event this layout handles, including DOWN, MOVE and UP.
	 */
	public interface TouchEventCall {
		void onTouchEvent(MotionEvent event);
	}
}

/*
 * ViewPager whose touch paging starts disabled. setNoScroll(false) enables swiping; while it is
 * true, both intercept and touch handling return false.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    /**
     * Starts true, so swiping does nothing until setNoScroll(false) is called.
     */
    private boolean noScroll = true;

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no pages at item 0 the pager ignores touches, whatever the flag says.
        if (this.getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return !noScroll && super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}

/*
 * RecyclerView that drives an external scroll bar through OnScrollBarChangedListener. It tracks
 * its own scroll offset by summing dy. It estimates the scrollable height from the MediaAdapter's
 * items grouped by month and reports the offset as a fraction from 0 to 1. During a fling it fades
 * the bar as the speed drops. setScrollLocation jumps to a fraction while the bar is dragged and
 * mutes bar callbacks until setScrollLocationEnd is called.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.application.CollageQuickApplication;

public class MyRecyclerView extends RecyclerView {
    private OnScrollBarChangedListener changedListener;
    public int totalHeight = -1;
    private int itemHeight;
    private int itemSpaceHeight;

    public MyRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // One grid row is a third of the screen height minus 71dp; the height estimate in
        // onScrolled multiplies it by the row count.
        itemHeight = (DensityUtils.getScreenHeight(getContext()) - DensityUtils.dp2px(getContext(), 71))/3;
        itemSpaceHeight = DensityUtils.dp2px(CollageQuickApplication.context,5f);
        scrolledThreshol = DensityUtils.dp2px(CollageQuickApplication.context,15);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Vertical flings run at 85% of the requested velocity.
        return super.fling(velocityX, (int)(velocityY*0.85));
    }

    private int scrolledY;
    private float scrolledThreshol;
    private boolean isCanTouch = true;
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(isCanTouch) {
            return super.onTouchEvent(e);
        }else {
            // With touch disabled, every touch event is ignored and reported as unhandled.
            return false;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The tracked offset is only this running sum; resetScrolledY sets it back to zero.
        scrolledY += dy;
         if(!isTouchScrollBar && changedListener != null) {
            // The height is recomputed only when the item count differs from the count used last
            // time. recordSize starts at -1, so the first scroll always computes it.
            if(getAdapter() instanceof MediaAdapter &&
                (((MediaAdapter) getAdapter()).getMediaBeanListSize() != recordSize)){
                List<MediaItemInfoHolder> mediaBeanList = ((MediaAdapter) getAdapter()).getMediaBeanList();
                List<MediaBean> mediaBeans = new ArrayList<>();
                totalHeight = 0;

                String time = "";
                for(int i = 0 ; i < mediaBeanList.size(); i++){
                    MediaItemInfoHolder bean = mediaBeanList.get(i);
                    if(TextUtils.isEmpty(time)){
                        if(bean != null){
                            time = bean.getYear();
                        }
                    }
                    // Each change of year after the first adds 80dp for a year header.
                    if(!TextUtils.equals(time, bean.getYear())){
                        time = bean.getYear();
                        totalHeight += DensityUtils.dp2px(getContext(),80);
                    }

                    boolean isSearch = false;
                    // Month dates are unique in mediaBeans, so an item joins at most one existing
                    // group.
                    for(int j = 0 ; j < mediaBeans.size(); j++){
                        MediaBean insertBean = mediaBeans.get(j);

                        if(TextUtils.equals(bean.getMonth(), insertBean.getDate())){
                            insertBean.addMediaItemInfo(bean);
                            isSearch = true;
                        }
                    }

                    if(!isSearch) {
                        MediaBean newBean = new MediaBean();
                        newBean.setDate(bean.getMonth());
                        newBean.addMediaItemInfo(mediaBeanList.get(i));
                        mediaBeans.add(newBean);
                    }
                }

                for(int j = 0 ; j < mediaBeans.size(); j++){
                    // Rows per month round up: 7 items give 7/3 = 2, plus 1 for the remainder, so
                    // 3 rows.
                    int line = mediaBeans.get(j).getInfoList().size()/3;
                    if(mediaBeans.get(j).getInfoList().size()%3 != 0){
                        line++;
                    }
                    totalHeight += line*itemHeight + line*itemSpaceHeight;
                }
                totalHeight += DensityUtils.dp2px(CollageQuickApplication.context,100);
                // Subtracting the visible height leaves the scrollable range; when the result is 0
                // or less, no percent is reported.
                totalHeight -= getHeight();
                recordSize = ((MediaAdapter) getAdapter()).getMediaBeanListSize();
            }

            if(totalHeight > 0) {
                // For example, scrolledY 500 with totalHeight 2000 gives 0.25; overshoot is
                // clamped to the range 0 to 1.
                float percent = (float) scrolledY / totalHeight;
                if (percent > 1) {
                    percent = 1;
                } else if (percent < 0) {
                    percent = 0;
                }
                changedListener.onScrollBarChanged(percent);
            }

            // Fading applies only while settling after a fling, which is state 0.
            if(scrollState == 0) {
                // dy minus 4 px is compared with the 15dp threshold. At or above it, the bar is
                // fully opaque. Below it, alpha is y divided by the threshold, reported only when
                // y is the smallest so far since settling began, so the bar never brightens again
                // within one fling. With a 45 px threshold, dy 22 gives y 18 and alpha 0.4.
                int y = Math.abs(dy) - 4;
                if (y >= scrolledThreshol) {
                    changedListener.onScrollBarAlpha(1);
                } else {
                    if(y <= minDy) {
                        minDy = y;
                        if (y >= 0) {
                            changedListener.onScrollBarAlpha(y / scrolledThreshol);
                        }
                    }
                }
            }
        }
    }

    public void setChangedListener(OnScrollBarChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    private boolean isTouchScrollBar = false;
    /**
     * Scrolls by the gap between the target offset and the tracked one: 0.5 of 2000 with scrolledY
     * 300 scrolls 700 px down. Bar callbacks stay muted until setScrollLocationEnd.
     */
    public void setScrollLocation(float percentY) {
        isTouchScrollBar = true;
        post(() -> {
            MyRecyclerView.this.scrollBy(0, (int)(percentY*totalHeight) - MyRecyclerView.this.scrolledY);
        });
    }

    /**
     * Item count used for the last height estimate; -1 forces the first computation.
     */
    private int recordSize  = -1;
    public void setScrollLocationEnd() {
        isTouchScrollBar = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // While the bar is being dragged, state changes leave the bar alone.
        if(isTouchScrollBar){
            return;
        }

        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                scrollState = 1;
                if(changedListener != null) {
                    changedListener.onScrollBarVisibility(1);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrollState = 0;
                // Resets the minimum so that the fade in onScrolled starts over for this fling.
                minDy = Integer.MAX_VALUE;
                if(changedListener != null) {
                    changedListener.onCancelAlphaAnimation();
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrollState = -1;
                // Clears any earlier delayed call, so a burst of drags shows the bar only once,
                // 300 ms after the last one.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(changedListener != null) {
                            changedListener.onScrollBarVisibility(1);
                        }
                    }
                }, 300);
                break;
            default:
                break;
        }
    }

    public void resetScrolledY() {
        scrolledY = 0;
    }

    private Handler handler = new Handler();
    int minDy = Integer.MAX_VALUE;
    /**
     * -1 while dragging, 0 while settling, 1 when idle; it starts at -1.
     */
    private int scrollState = -1;

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
    }

    public interface OnScrollBarChangedListener {
        /**
         * 滑动条改变
         */
        void onScrollBarAlpha(float alpha);

        /**
         * 滑动条滑动改变
         */
        void onScrollBarChanged(float percent);

        void onScrollBarVisibility(int visibility);


        /**
         * 取消alpha动画
         */
        void onCancelAlphaAnimation();
    }
}

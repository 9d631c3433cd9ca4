/*
 * Shows the aspect-ratio picker and reports to one OCloseListener: a tap anywhere on the view or a
 * vertical drag on the back handle calls onBack, and a choice in LayoutRatioLayout calls
 * selectScaleType. The constructor arguments pick the initial ratio and which of two layouts is
 * inflated, and the initial ratio is marked through a post on the picker.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.widget.LayoutRatioLayout;

import mobi.alriro.lib.collage.utils.ScaleConfig;

public class RatioView extends FrameLayout {

    private ScaleConfig selectScaleType = ScaleConfig.SCALE_1_TO_1;

    public RatioView(@NonNull Context context, ScaleConfig selectScaleType,boolean isShowOriScale) {
        super(context);
        this.selectScaleType = selectScaleType;
        // Must be set before initView, which reads it to choose the layout.
        this.isShowOriScale = isShowOriScale;
        initView();
    }

    private LayoutRatioLayout layoutRatioLayout;
    private boolean isShowOriScale;

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isShowOriScale){
            mInflater.inflate(R.layout.layout_ratio_view2, this, true);
        }else {
            mInflater.inflate(R.layout.layout_ratio_view, this, true);
        }
        layoutRatioLayout = (LayoutRatioLayout) findViewById(R.id.ratio_layout);
        // The listener field is read when an event fires, so setOCloseListener may be called after
        // construction; events before that are ignored.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });

        TextView tv_ratio = (TextView) findViewById(R.id.tv_ratio);
        CollageQuickApplication.setBoldFont(tv_ratio);

        findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {

            private int mLastMotionY = 0;
            // Threshold in raw pixels of vertical movement from the point where the finger went
            // down.
            private int mTouchSlop = 50;
            private boolean mBackFired = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaY = (int) (event.getY() - mLastMotionY);
                        Log.e("onTouch", "delta=" + deltaY + "---------mSplitHeight");
                        // Distance is measured from the DOWN point, which is never updated; the
                        // first MOVE beyond 50 px in either direction calls onBack once per gesture.
                        // Returning true for DOWN keeps MOVE events coming; other actions are left
                        // unhandled.
                        if (!mBackFired && Math.abs(deltaY) > mTouchSlop) {
                            mBackFired = true;
                            if (listener != null) {
                                listener.onBack();
                            }
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        layoutRatioLayout.setListener(select -> {
            if (listener != null) {
                listener.selectScaleType(select);
            }
        });
        // Posted so the preset ratio is selected on a later pass of the UI thread, after
        // construction has finished.
        layoutRatioLayout.post(() -> layoutRatioLayout.selectARatio(selectScaleType));

    }


    public interface OCloseListener {
        void onBack();

        void selectScaleType(ScaleConfig scaleType);
    }

    private OCloseListener listener;

    public void setOCloseListener(OCloseListener listener1) {
        this.listener = listener1;
    }
    private int tv_select_color = Color.parseColor("#B3FFFFFF");
}

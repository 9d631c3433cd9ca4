/*
 * Hosts the aspect-ratio picker panel: it inflates its own layout, adds one LayoutRatioLayout into
 * the content frame and preselects the project's current aspect ratio. A swipe or tap on the back
 * strip ends in a call to the OnLayoutListener's onBack. Item selections are not handled here;
 * they go straight to the inner LayoutRatioLayout's listener through setOnItemRatioListener. The
 * ratio layout exists only when a non-null LayoutMaterial was passed to the constructor.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;

import mobi.alriro.lib.collage.utils.ScaleConfig;

public class RatioView extends FrameLayout {
    /**
     * Threshold in raw pixels for the vertical travel measured from event.getY(); it is not scaled
     * by screen density.
     */
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    /**
     * Set once onBack has fired in the current gesture and cleared on ACTION_DOWN, so each gesture
     * reports back at most once.
     */
    private boolean mBackFired = false;
    private Handler handler = new Handler();
    private LayoutMaterial layoutMaterial;
    private LayoutRatioLayout ratioLayout;
    private OnLayoutListener listener;
    private boolean isTemplateEdit;
    private MyProjectX projectX;
    private boolean isScratchRatio;

    public RatioView(Context context, MyProjectX projectX, LayoutMaterial layoutMaterial, boolean isTemplateEdit,boolean isScratchRatio) {
        super(context);
        this.layoutMaterial = layoutMaterial;
        this.isTemplateEdit = isTemplateEdit;
        this.projectX = projectX;
        this.isScratchRatio = isScratchRatio;
        initView();
    }

    private LinearLayout ll_back;

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_a_ratio_view, this, true);
        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_ratio));
        // The empty click listener makes rl_all clickable, so taps on it are consumed instead of
        // reaching views behind the panel.
        findViewById(R.id.rl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ll_back = findViewById(R.id.ll_back);
        addItemRatioView();
        // Returns true for down, move, up and cancel so the strip keeps receiving the whole
        // gesture.
        ll_back.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = (int) event.getY();
                    mBackFired = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Signed vertical travel since ACTION_DOWN. For example, a touch down at y=100
                    // that moves to y=160 gives 60, which is over the 50 px slop. Only the first
                    // such move of a gesture calls onBack.
                    int capacity = (int) (event.getY() - mLastMotionY);
                    if (!mBackFired && Math.abs(capacity) > mTouchSlop) {
                        mBackFired = true;
                        if (listener != null) {
                            listener.onBack();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A gesture that never passed the slop, such as a plain tap or a cancelled
                    // touch, still ends with one onBack call here.
                    if (!mBackFired && listener != null) {
                        listener.onBack();
                    }
                    break;
                // Other actions, such as extra pointers going down, are reported as not handled.
                default:
                    return false;
            }
            return true;
        });

    }

    /**
     * Repeat calls return early, so at most one ratio layout is ever added; with a null
     * layoutMaterial nothing is built.
     */
    public void addItemRatioView() {
        if(ratioLayout != null){
            return;
        }
        if(layoutMaterial != null){
            ratioLayout = new LayoutRatioLayout(getContext(), isTemplateEdit, isScratchRatio);
            FrameLayout layoutContent = findViewById(R.id.layout_content);
            layoutContent.addView(ratioLayout);
            // Posted so the selection is applied after the new child is attached, rather than
            // inside this constructor-time call.
            ratioLayout.post(()->{
                ratioLayout.selectARatio(projectX.getAspectRatio());
            });
        }
    }

    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * ratioLayout is set only when addItemRatioView built it, so this may only be called when a
     * LayoutMaterial was supplied.
     */
    public void setOnItemRatioListener(LayoutRatioLayout.LayoutRatioListener listener) {
        ratioLayout.setListener(listener);
    }

    public interface OnItemRatioListener {
        void selectScaleType(ScaleConfig type, int index);
    }

    public interface OnLayoutListener {
        public void onBack();
    }
}

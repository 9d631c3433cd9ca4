/*
 * A scrollable toolbar for editing one picture. It sends each button press to a single
 * SinglePicListener as a SinglePicBtns value. Delete, replace, flip and mirror fire once per
 * click. Rotate, zoom and the four move buttons repeat for as long as they are held. The exit area
 * sends BREAK once per gesture. When a project is set, replace and every repeat of zoom and the
 * four moves also record a feature event on the project's event recorder.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.sysevent.FeatureEventFlags;

public class SlideSingleView extends RelativeLayout {
    /**
     * While a repeat button is held it acts on press, again 220 ms later, then every 50 ms;
     * holding for 400 ms gives actions at 0, 220, 270, 320 and 370.
     */
    private static final long REPEAT_START_DELAY_MS = 220;
    private static final long REPEAT_INTERVAL_MS = 50;
    private SinglePicListener singlePicListener;
    private HorizontalScrollView bottomScroll;
    /**
     * Created on the thread that builds the view and tied to its looper, so every repeat runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private SlideProjectX projectX;
    private LinearLayout ll_exit;
    private static final int barWidthDp=388;
    private int showButtonCount;
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    private boolean mBreakSent = false;
    /**
     * Returns quietly if the layout lacks the view. Each view gets its own Runnable, so releasing
     * one button stops only that button's repeats.
     */
    private void bindRepeatAction(int viewId, SinglePicBtns button, boolean reportTransFeature) {
        View target = findViewById(viewId);
        if (target == null) {
            return;
        }
        target.setOnTouchListener(new View.OnTouchListener() {
            private final Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    dispatchAction(button, reportTransFeature);
                    // Re-posts itself, so repeats continue until up, cancel or outside removes it.
                    handler.postDelayed(this, REPEAT_INTERVAL_MS);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
						dispatchAction(button, reportTransFeature);
                        handler.postDelayed(repeatRunnable, REPEAT_START_DELAY_MS);
                        return true;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(repeatRunnable);
                        // Keeps the view's click handling; no click listener is set on these views
                        // here, so the action is not sent a second time.
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        handler.removeCallbacks(repeatRunnable);
                        return true;
                    // Moves and other events are consumed and leave the repeat running, even when
                    // the finger slides off the button.
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Reports the button, then records the feature event when it is asked for and a project is
     * set; during a hold this happens on every repeat.
     */
    private void dispatchAction(SinglePicBtns button, boolean reportTransFeature) {
        if (singlePicListener != null) {
            singlePicListener.onClick(button);
        }
        if (reportTransFeature && projectX != null) {
            projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SPACE_TRANS_BUTTON);
        }
    }
    
    public SlideSingleView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_slide_single_pic_bar, this, true);    //填充布局

        ll_exit = findViewById(R.id.ll_back);

        // The content is 10.5 slots of a sixth of the screen width, for example 180 * 11 - 90 =
        // 1890 px on a 1080-wide screen, so the bar scrolls horizontally.
        showButtonCount = 11;
        DensityUtils.getScreenWidthPixels(getContext());
		View single_pic_layout = findViewById(R.id.single_pic_layout);
		//每个按钮占屏幕宽度的六分之一
		float itemWidth = DensityUtils.getScreenWidth(getContext()) / 6f;
		float l = itemWidth * showButtonCount - itemWidth / 2f;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) l, FrameLayout.LayoutParams.MATCH_PARENT);
		single_pic_layout.setMinimumWidth((int) l);
		single_pic_layout.setLayoutParams(layoutParams);


        bottomScroll = (HorizontalScrollView) findViewById(R.id.single_pic_scroll);
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.DELETE);
                }
            }
        });
        findViewById(R.id.btn_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.REPLACE);
                }
                // The replace event is recorded even when no listener is set.
                if(projectX!=null){
                    projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SPACE_REPLACE);
                }
            }
        });
        findViewById(R.id.btn_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.FLIP);
                }
            }
        });
        findViewById(R.id.btn_mirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MIRROR);
                }
            }
        });
        // Rotate repeats like the others but records no feature event; zoom and the four moves
        // record one on each action.
        bindRepeatAction(R.id.btn_rotate, SinglePicBtns.ROTATE, false);
        bindRepeatAction(R.id.btn_zoom_in, SinglePicBtns.ZOOM_IN, true);
        bindRepeatAction(R.id.btn_zoom_out, SinglePicBtns.ZOOM_OUT, true);
        bindRepeatAction(R.id.btn_shang, SinglePicBtns.TOP, true);
        bindRepeatAction(R.id.btn_xia, SinglePicBtns.BOTTOM, true);
        bindRepeatAction(R.id.btn_zuo, SinglePicBtns.LEFT, true);
        bindRepeatAction(R.id.btn_you, SinglePicBtns.RIGHT, true);
        ll_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.BREAK);
                }
            }
        });
        // An empty click listener makes rl_top clickable, so taps on it are consumed and do not
        // reach the views behind it.
        findViewById(R.id.rl_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The first move event more than 50 px vertically from the press point reports BREAK, or
        // else the release does: once per gesture. This listener consumes all touches, so the
        // click listener above is not reached by touch.
        ll_exit.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = (int) event.getY();
                    mBreakSent = false;
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    int dy = (int) (event.getY() - mLastMotionY);
                    Log.e("onTouch","delta="+dy+"---------mSplitHeight");
                    if (!mBreakSent && Math.abs(dy) > mTouchSlop) {
                        mBreakSent = true;
                        if (singlePicListener != null) {
                            singlePicListener.onClick(SinglePicBtns.BREAK);
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    if (!mBreakSent && singlePicListener != null) {
                        singlePicListener.onClick(SinglePicBtns.BREAK);
                    }
                    return true;
                }
                // Cancel and other events return false and leave mBreakSent as it is; the next
                // press resets it.
                default:
                    return false;
            }
        });
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_del));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_mirror));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_flip));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_replace));
        CollageQuickApplication.setMediumFont((TextView) findViewById(R.id.tv_rotate));
    }


    /**
     * Hides the delete button and frees its space; the content width set in iniView does not
     * change.
     */
    public void hideDelButton(){
        findViewById(R.id.btn_delete).setVisibility(View.GONE);
    }
    
    public void setProjectX(SlideProjectX projectX) {
        this.projectX = projectX;
    }
    
    public void setSinglePicListener(SinglePicListener singlePicListener) {
        this.singlePicListener = singlePicListener;
    }


    public enum SinglePicBtns {
        BREAK,
        DELETE, REPLACE, FLIP, MIRROR, ROTATE,
        ZOOM_IN, ZOOM_OUT, TOP, BOTTOM, LEFT, RIGHT;
    }


    public interface SinglePicListener {
        void onClick(SinglePicBtns btn);

    }


}

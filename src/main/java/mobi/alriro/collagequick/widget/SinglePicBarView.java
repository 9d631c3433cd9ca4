/*
 * Builds a toolbar of actions for one selected collage item by inflating a layout into this
 * RelativeLayout. It shows or hides the optional buttons according to flags fixed at construction,
 * and it sizes the button row from how many buttons are visible. Every tap, hold or drag is turned
 * into a SinglePicBtns value and handed to the one SinglePicListener. Some actions also record a
 * feature event on projectX when it is set. Callers set the listener and projectX after
 * construction, and the null checks mean input arriving before then is dropped, apart from rl_top,
 * which still takes its taps.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.sysevent.FeatureEventFlags;

public class SinglePicBarView extends RelativeLayout {
    // 长按后开始连续触发的初始延迟（ms）
    private static final long REPEAT_START_DELAY_MS = 220L;
    // 连续触发的时间间隔（ms）
    private static final long REPEAT_INTERVAL_MS = 50L;
    //宽度
    private static final int barWidthDp = 388;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view. Every
     * button bound by bindRepeatAction posts its own runnable here, so removeCallbacks on one
     * runnable never stops another button's repeat.
     */
    private Handler handler = new Handler();

    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    /**
     * Per-gesture state for the exit area. It is reset on every DOWN, so one gesture yields at
     * most one BREAK from the touch listener.
     */
    private boolean mBreakSent = false;

    /**
     * projectX may stay null, and then every feature-event recording in this view is skipped while
     * the listener callbacks still fire.
     */
    public void setProjectX(MyProjectX projectX) {
        this.projectX = projectX;
    }

    private MyProjectX projectX;

    /**
     * The value passed to SinglePicListener.onClick names the action that fired. Several buttons
     * share one listener, and this enum is the only thing that tells their events apart.
     */
    public enum SinglePicBtns {
        BREAK,
        REPLACE,
        FLIP,
        MIRROR,
        ROTATE,
        CIRCULAR,
        ZOOM_IN,
        ZOOM_OUT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        SWAP,
        TRIM, MUTE, DELETE, FILTER, EFFECT, STROKE, SEGMENT, CUT, STICKER_TO_BACK, STICKER_FORWARD, STICKER_BACKWARD, COPY, EDIT,
        OPACITY, MOSAIC_EDIT,TOUCH_SELECT
    }

    private SinglePicListener singlePicListener;

    /**
     * Called once near the end of iniView with this view and the count derived from the flags. Its
     * return value replaces showButtonCount outright, so an implementation that hides or adds
     * buttons must return the adjusted total, because that number sets the row's width.
     */
    public interface InitButtonListener {
        int processShowButtonCount(View view, int allButtonCount);

    }

    /**
     * Counts buttons for the width formula in iniView. It starts at 11 and gains one each for
     * swap, delete, segment and stroke, and two for video (mute and cut).
     */
    private int showButtonCount;
    private InitButtonListener initButtonListener;

    private TextView tv_round;
    private LinearLayout ll_exit;
    private boolean isRound;
    private boolean isAudioMute;
    private boolean isSwap;
    private boolean isStroke;
    private boolean isDelete;
    private boolean isVideo;
    private boolean isCanSegment;
    private boolean isSegment;
    /**
     * These flags are read only inside iniView. Changing one later, for example through
     * setScratchMode, does not recompute visibility or width in the code shown.
     */
    private boolean isScratchMode;

    public void setSinglePicListener(SinglePicListener listener) {
        this.singlePicListener = listener;
    }

    /**
     * This only stores the flag. The width divisor chosen from it is applied once, in iniView,
     * during construction.
     */
    public void setScratchMode(boolean scratchMode) {
        isScratchMode = scratchMode;
    }

    /**
     * Leaves every other flag false. Swap, delete, segment and stroke are set to GONE, mute and
     * cut keep whatever visibility the layout declares, and the count stays at 11 with no
     * InitButtonListener to adjust it.
     */
    public SinglePicBarView(Context context, boolean isRound) {
        super(context);
        this.isRound = isRound;
        this.isScratchMode = false;
        iniView();
    }

    /**
     * All fields must be assigned before iniView, since iniView reads them to pick visibility and
     * width. Note that isCanSegment comes before isSegment in the parameter list.
     */
    public SinglePicBarView(Context context, boolean isRound, boolean isVideo, boolean isAudioMute, boolean isSwap, boolean isDelete, boolean isStroke, boolean isCanSegment, boolean isSegment, boolean isScratchMode, final InitButtonListener initButtonListener) {
        super(context);
        this.isRound = isRound;
        this.isVideo = isVideo;
        this.isAudioMute = isAudioMute;
        this.isSwap = isSwap;
        this.isDelete = isDelete;
        this.isStroke = isStroke;
        this.isSegment = isSegment;
        this.isCanSegment = isCanSegment;
        this.isScratchMode = isScratchMode;
        this.initButtonListener = initButtonListener;
        iniView();
    }

    /**
     * Same as the previous constructor but with scratch mode off, so the width unit is the screen
     * width divided by 5.8.
     */
    public SinglePicBarView(Context context, boolean isRound, boolean isVideo, boolean isAudioMute, boolean isSwap, boolean isDelete, boolean isStroke, boolean isCanSegment, boolean isSegment, final InitButtonListener initButtonListener) {
        super(context);
        this.isRound = isRound;
        this.isVideo = isVideo;
        this.isAudioMute = isAudioMute;
        this.isSwap = isSwap;
        this.isDelete = isDelete;
        this.isStroke = isStroke;
        this.isSegment = isSegment;
        this.isCanSegment = isCanSegment;
        this.initButtonListener = initButtonListener;
        this.isScratchMode = false;
        iniView();
    }

    /**
     * 绑定长按连续触发
     *
     * @param viewId       控件id
     * @param button       要触发的按钮类型
     * @param reportTransFeature 是否上报“使用过拼图空间移动按钮”
     */
    private void bindRepeatAction(int viewId, final SinglePicBtns button, final boolean reportTransFeature) {
        // If the inflated layout has no view with this id, the action is silently left unbound.
        View target = findViewById(viewId);
        if (target == null) {
            return;
        }
        // A touch listener rather than a click listener, so the action fires on press and not on
        // release. Each call creates its own listener and runnable.
        target.setOnTouchListener(new OnTouchListener() {
            // Reschedules itself every REPEAT_INTERVAL_MS until ACTION_UP or ACTION_CANCEL removes
            // it. Example: a 400 ms hold dispatches at about 0, 220, 270, 320 and 370 ms, five
            // times in all.
            private final Runnable repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    dispatchAction(button, reportTransFeature);
                    handler.postDelayed(this, REPEAT_INTERVAL_MS);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Fires once right away, so a quick tap still acts once even though the
                        // repeat never starts.
                        dispatchAction(button, reportTransFeature);
                        handler.postDelayed(repeatRunnable, REPEAT_START_DELAY_MS);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Removing the callback first ensures no tick runs after release.
                        // performClick then keeps the standard click and accessibility behavior
                        // for the view.
                        handler.removeCallbacks(repeatRunnable);
                        v.performClick();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        handler.removeCallbacks(repeatRunnable);
                        return true;
                    // MOVE lands here, so sliding the finger off the button keeps the repeat going
                    // until UP or CANCEL arrives. Returning true keeps the rest of the gesture
                    // coming to this listener.
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * The listener is notified before the event is recorded. On a held button both happen on every
     * repeat tick, so the feature flag is added once per tick.
     */
    private void dispatchAction(SinglePicBtns button, boolean reportTransFeature) {
        if (singlePicListener != null) {
            singlePicListener.onClick(button);
        }
        if (reportTransFeature && projectX != null) {
            projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SPACE_TRANS_BUTTON);
        }
    }

    /**
     * Order matters. The layout is inflated first so findViewById works, then visibility and count
     * are set, then listeners are attached, then InitButtonListener may adjust the count before
     * the width is computed from it, and fonts are applied last.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this
        // RelativeLayout, which is why the later findViewById calls on this view find them.
        inflater.inflate(R.layout.view_single_pic_bar, this, true);
        ll_exit = (LinearLayout) findViewById(R.id.ll_back);
        tv_round = (TextView) findViewById(R.id.tv_round);
        showButtonCount = 11;// 默认有11个按钮
        View swapView = findViewById(R.id.btn_swap);
        if (isSwap) {
            showButtonCount++;
            swapView.setVisibility(VISIBLE);
        } else {
            swapView.setVisibility(GONE);
        }
        View delView = findViewById(R.id.btn_del);
        if (isDelete) {
            showButtonCount++;
            delView.setVisibility(VISIBLE);
        } else {
            delView.setVisibility(GONE);
        }

        // Video adds mute and cut together. The mute icon reflects isAudioMute: true shows
        // video_mute and false shows video_muted.
        if (isVideo) {
            showButtonCount++;
            View mute = findViewById(R.id.btn_mute);
            mute.setVisibility(VISIBLE);

            showButtonCount++;
            View cut = findViewById(R.id.btn_cut);
            cut.setVisibility(VISIBLE);
            ImageView mute_img = (ImageView) findViewById(R.id.btn_mute_img);
            if (isAudioMute) {
                mute_img.setImageResource(R.mipmap.video_mute);
            } else {
                mute_img.setImageResource(R.mipmap.video_muted);
            }
        }
        View segment = findViewById(R.id.btn_segment);
        if (isCanSegment) {
            showButtonCount++;
            segment.setVisibility(VISIBLE);
            // The initial icon comes from isSegment. Callers refresh it later through
            // updateSegmentImage.
            updateSegmentImage(isSegment);
        } else {
            segment.setVisibility(GONE);
        }

        View stroke = findViewById(R.id.btn_stroke);
        if (isStroke) {
            showButtonCount++;
            stroke.setVisibility(VISIBLE);
        } else {
            stroke.setVisibility(GONE);
        }

        // Listeners are attached even to buttons set to GONE. A GONE view receives no touches, so
        // those listeners stay idle.
        findViewById(R.id.btn_swap).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.SWAP);
                }
            }
        });
        findViewById(R.id.btn_replace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.REPLACE);
                }
                // Replace is one of the taps that also records a feature event, here
                // USED_COLLAGE_SPACE_REPLACE.
                if (projectX != null) {
                    projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SPACE_REPLACE);
                }
            }
        });
        findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.FLIP);
                }
            }
        });
        findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MIRROR);
                }
            }
        });
        // Rotate repeats while held but records no feature event. Zoom and the four move buttons
        // pass true, so each of their ticks records USED_COLLAGE_SPACE_TRANS_BUTTON.
        bindRepeatAction(R.id.btn_rotate, SinglePicBtns.ROTATE, false);
        findViewById(R.id.btn_circular).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.CIRCULAR);
                }
            }
        });
        bindRepeatAction(R.id.btn_zoom_in, SinglePicBtns.ZOOM_IN, true);
        bindRepeatAction(R.id.btn_zoom_out, SinglePicBtns.ZOOM_OUT, true);
        bindRepeatAction(R.id.btn_shang, SinglePicBtns.TOP, true);
        bindRepeatAction(R.id.btn_xia, SinglePicBtns.BOTTOM, true);
        bindRepeatAction(R.id.btn_zuo, SinglePicBtns.LEFT, true);
        bindRepeatAction(R.id.btn_you, SinglePicBtns.RIGHT, true);
        findViewById(R.id.btn_mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MUTE);
                }
            }
        });
        findViewById(R.id.btn_del).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.DELETE);
                }
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.FILTER);
                }
            }
        });

        findViewById(R.id.btn_effect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.EFFECT);
                }
            }
        });
        findViewById(R.id.btn_stroke).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.STROKE);
                }
            }
        });
        findViewById(R.id.btn_segment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.SEGMENT);
                }
                // Records CLICK_COLLAGE_AI_REMOVE_BG on every tap, whether or not a listener is
                // set.
                if (projectX != null) {
                    projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
                }
            }
        });

        findViewById(R.id.btn_cut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.CUT);
                }
            }
        });
        findViewById(R.id.btn_touch_select).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.TOUCH_SELECT);
                }
            }
        });
        findViewById(R.id.btn_opacity).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.OPACITY);
                }
            }
        });

        findViewById(R.id.btn_to_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.STICKER_TO_BACK);
                }
            }
        });

        findViewById(R.id.btn_forward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.STICKER_FORWARD);
                }
            }
        });

        findViewById(R.id.btn_backward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.STICKER_BACKWARD);
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.EDIT);
                }
            }
        });
        findViewById(R.id.btn_mosaic_edit).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MOSAIC_EDIT);
                }
            }
        });

        findViewById(R.id.btn_copy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.COPY);
                }
            }
        });

        // The touch listener set later on ll_exit returns true for DOWN and UP. Because the view's
        // own touch handling is then skipped, this click listener does not run for ordinary finger
        // taps, and BREAK comes from the touch listener instead.
        ll_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.BREAK);
                }
            }
        });
        // 拦截顶部区域的点击
        findViewById(R.id.rl_top).setOnClickListener(new OnClickListener() {

            // Setting any click listener makes rl_top clickable, so taps on it are consumed here
            // and go no further. The empty body is what does the intercepting.
            @Override
            public void onClick(View v) {

            }
        });
        if (initButtonListener != null) {
            // The returned count is used as is. Returning zero or a negative number gives a
            // negative minimum width in the formula below.
            showButtonCount = initButtonListener.processShowButtonCount(this, showButtonCount);
        }
        DensityUtils.init(getContext());
        View single_pic_layout = findViewById(R.id.single_pic_layout);
        // Example: on a 1080 px wide screen, unit is 1080 / 5.8 ≈ 186.2, so 11 buttons give
        // (int)(2048.3 − 93.1) = 1955. In scratch mode unit is 1080 / 6.2 ≈ 174.2, giving 1829. In
        // effect the width is the count minus half a unit.
        float unit = DensityUtils.getScreenWidth(getContext())/ (isScratchMode ? 6.2F : 5.8F);
        int minWidth = (int) (showButtonCount*unit-unit/2);
        // removeButton later casts these params back to FrameLayout.LayoutParams, so they must
        // keep this type. Both the minimum width and the layout width are set to the same value.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(minWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        single_pic_layout.setMinimumWidth(minWidth);
        single_pic_layout.setLayoutParams(layoutParams);


        // Touch on the exit area: DOWN stores Y, a vertical move of more than mTouchSlop (raw
        // pixels, not density-scaled) sends BREAK once, and UP sends BREAK unless the move already
        // did. Returning true on DOWN is what keeps MOVE and UP coming. Any other action, CANCEL
        // included, returns false.
        ll_exit.setOnTouchListener((view, event) -> {
            // getAction is compared without masking, so secondary-pointer actions carrying
            // pointer-index bits fall to the branch that returns false.
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    if (!mBreakSent && singlePicListener != null) {
                        singlePicListener.onClick(SinglePicBtns.BREAK);
                        return true;
                    }
                    return true;
                }
                // dy is measured from the DOWN position, not the previous MOVE, so drift adds up.
                // Example: DOWN at y=100 and a MOVE at 140 gives 40, which sends nothing. A MOVE
                // at 160 gives 60, which sends BREAK, and the later UP sends nothing.
                int dy = (int) (event.getY() - mLastMotionY);
                Log.e("onTouch", "delta=" + dy + "---------mSplitHeight");
                if (!mBreakSent && Math.abs(dy) > mTouchSlop && singlePicListener != null) {
                    mBreakSent = true;
                    singlePicListener.onClick(SinglePicBtns.BREAK);
                    return true;
                }
            } else {
                mLastMotionY = (int) event.getY();
                mBreakSent = false;
                return true;
            }
            // Moves still under the slop also return true so the gesture stays with this listener
            // until UP.
            return true;
        });


        // The medium font is applied to the labels of hidden buttons too, so a button made visible
        // later needs no font call.
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_del));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_swap));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_mirror));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_flip));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_round));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_replace));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_rotate));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_zoom_in));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_zoom_out));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_up));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_down));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_left));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_right));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_filter));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_effect));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_stroke));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_segment));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_cut));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_to_back));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_forward));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_backward));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_edit));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_copy));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_opacity));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_mosaic_edit));
        CollageQuickApplication.setMediumFont((TextView) this.findViewById(R.id.tv_touch_select));
    }

    public void removeButton(int buttonId) {
        LinearLayout single_pic_layout = (LinearLayout) findViewById(R.id.single_pic_layout);
        // w is the last measured width, and the new width is derived from it.
        int w = single_pic_layout.getWidth();
        // The per-button width is taken before the child is removed, so the divisor still counts
        // it. It counts only children that are not GONE. Example: a minimum width of 1955 with 12
        // visible children gives 162, so a measured width of 1955 shrinks to 1793. Before the first
        // layout pass getWidth() is 0, so the result would be negative.
        int visibleCount = 0;
        for (int i = 0; i < single_pic_layout.getChildCount(); i++) {
            if (single_pic_layout.getChildAt(i).getVisibility() != GONE) {
                visibleCount++;
            }
        }
        int item_w = single_pic_layout.getMinimumWidth() / Math.max(visibleCount, 1);
        View view = findViewById(buttonId);
        single_pic_layout.removeView(view);
        // The params are changed in place instead of being set again, so it is the requestLayout
        // call below that makes the new width take effect.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) single_pic_layout.getLayoutParams();
        single_pic_layout.setMinimumWidth(w - item_w);
        layoutParams.width = w - item_w;
        single_pic_layout.requestLayout();
    }

    /**
     * Sets literal label strings, not resources. Enabled shows the lock icon with "Touch Off", and
     * disabled shows the unlock icon with "Touch On".
     */
    public void updateTouchSelectState(boolean touchSelectEnabled) {
        ImageView touchIcon = (ImageView)findViewById(R.id.btn_touch_select_img);
        TextView touchName = (TextView)findViewById(R.id.tv_touch_select);
        if(touchSelectEnabled)
        {
            touchIcon.setImageResource(R.mipmap.img_lock);
            touchName.setText("Touch Off");
        }
        else
        {
            touchIcon.setImageResource(R.mipmap.icon_unlock);
            touchName.setText("Touch On");
        }
    }
    /**
     * Shared by iniView at setup and by callers after a toggle. True shows the restore-background
     * icon and false shows the remove-background icon.
     */
    public void updateSegmentImage(boolean isSegment) {
        ImageView segment_img = (ImageView) findViewById(R.id.btn_segment_img);
        if (isSegment) {
            segment_img.setImageResource(R.mipmap.ic_edit_restore_bg);
        } else {
            segment_img.setImageResource(R.mipmap.ic_edit_remove_bg);
        }
    }

    /**
     * A single callback for every action in the bar. It runs on the UI thread from taps, and from
     * the Handler's looper, the thread that built the view, for repeated ticks.
     */
    public interface SinglePicListener {

        void onClick(SinglePicBtns singlePicBtns);

    }
}

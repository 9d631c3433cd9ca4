/*
 * Controls the blur radius applied to the spacing of the project's collage layout. setProjectX
 * picks a maximum radius from the layout's child count and builds an accelerating ValueAnimator
 * from 0 to that maximum. The animator is never started; it serves as a curve that turns a seek
 * position into a radius by setting its play time. A worker thread inverts that curve to find the
 * seek position for the current radius. The handler then sets the progress, and 100 ms later it
 * attaches the listener that applies new radii. That listener zeroes paddings equal to 12 and
 * records each reset; destroy puts them back to 12 only if the radius ends at 0.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;

public class BlenderAdjustView extends RelativeLayout {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so posts
     * from the worker thread run there.
     */
    private Handler handler = new Handler();
    private MyProjectX projectX;

    public interface BlenderAdjustListener {
        void onBack();
    }

    private BlenderAdjustListener blenderAdjustListener;
    private LayoutMaterial layoutMaterial;
    private LinearLayout ll_exit;
    private int mTouchSlop = 50;//手势的距离
    private int mLastMotionY = 0;//点击位置的Y
    private boolean isBackFired;
    TextView textView;
    TextThumbSeekBar seekBar;
    ValueAnimator blenderAnimator;
    /**
     * This flag and isResetLayoutPadding are set when the seek listener changes a padding from 12
     * to 0, and destroy reads them to restore it.
     */
    boolean isResetSpacePadding;
    boolean isResetLayoutPadding;
    private ImageView blenderImageState;
    /**
     * Cached so the icon is swapped only when blur turns on or off; it starts false, so a zero
     * radius leaves the icon from the layout.
     */
    private boolean isUseSpaceBlur;
    /**
     * Upper bound of the search that maps the current radius back to a seek position; it equals
     * the animator duration, so each step is one millisecond of play time.
     */
    private static float seekMax = 1000f;

    public BlenderAdjustView(Context context) {
        super(context);
        iniView();
    }

    void checkBlenderState() {
        // Any nonzero radius counts as blur applied.
        boolean isUerSpaceBlur = layoutMaterial.getSpaceBlurRadius() != 0;
        if (isUseSpaceBlur != isUerSpaceBlur) {
            isUseSpaceBlur = isUerSpaceBlur;
            if (isUseSpaceBlur) {
                blenderImageState.setImageResource(R.mipmap.img_blender_applied);
            } else {
                blenderImageState.setImageResource(R.mipmap.img_blender);
            }
        }

    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_blender_adjust_bar, this, true);
        ll_exit = findViewById(R.id.ll_back);
        blenderImageState = findViewById(R.id.img_blender);
        // The empty click handler makes the top area consume taps so they do not fall through.
        findViewById(R.id.rl_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ll_exit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下
                    mLastMotionY = (int) event.getY();//记录Y值
                    isBackFired = false;
                    return true;
                case MotionEvent.ACTION_MOVE: // 移动
                    int abs = Math.abs((int) (event.getY() - mLastMotionY));//绝对值
                    if (!isBackFired && abs > mTouchSlop) {//手势距离超过阈值时回调返回
                        if (blenderAdjustListener != null) {
                            isBackFired = true;
                            blenderAdjustListener.onBack();
                            return true;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!isBackFired && blenderAdjustListener != null) {
                        blenderAdjustListener.onBack();
                    }
                    return true;
                default:
                    break;
            }

            return false;
        });
        textView = findViewById(R.id.txt_max_time);
        CollageQuickApplication.setBoldFont(textView);
        seekBar = findViewById(R.id.seek_bar);
    }


    /**
     * Does nothing until setProjectX has run. When the radius is 0, for example after dragging
     * back to the start, each padding this view zeroed is set back to 12 and a render is
     * requested; with blur still applied, the paddings stay at 0.
     */
    public void destroy() {
        if (projectX != null) {
            if (layoutMaterial.getSpaceBlurRadius() == 0) {
                if (isResetLayoutPadding) {
                    layoutMaterial.setLayoutPadding(12);
                }
                if (isResetSpacePadding) {
                    layoutMaterial.setSpacePadding(12);
                }
                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
            }
        }
    }

    /**
     * Radius at the end of the seek range; setProjectX recomputes it from the child count.
     */
    int radiusMax = 500;

    public void setProjectX(MyProjectX projectX, BlenderAdjustListener blenderAdjustListener) {
        this.projectX = projectX;
        this.blenderAdjustListener = blenderAdjustListener;
        this.layoutMaterial = projectX.getLayoutMaterial();
        int childSize = layoutMaterial.getChildSize();
        radiusMax = 500;
        // More children give a smaller maximum: 16 or more give 100, 10–15 give 166, 4–9 give 250,
        // and fewer than 4 give 500.
        if (childSize >= 16) {
            radiusMax = 100;
        } else if (childSize >= 10) {
            radiusMax = 166;
        } else if (childSize >= 4) {
            radiusMax = 250;
        }

        // With the default accelerate factor the radius is radiusMax·t², e.g. maximum 250 at 500
        // of 1000 ms gives 62.5.
        blenderAnimator = ValueAnimator.ofFloat(0, radiusMax);
        blenderAnimator.setDuration(1000);
        blenderAnimator.setInterpolator(new AccelerateInterpolator());
        float spaceBlurRadius = layoutMaterial.getSpaceBlurRadius();
        try {
            // Shows the radius as a percentage of the maximum, e.g. 62.5 / 250 * 100 = 25.
            int text = (int) (spaceBlurRadius / (float) radiusMax * 100);
            textView.setText(text + "");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 在后台查找与当前模糊半径对应的进度
        new Thread(() -> {
            float spaceBlurRadius1 = layoutMaterial.getSpaceBlurRadius();
            int progress = -1;
            // Linear scan for the first millisecond whose radius reaches the current one, e.g.
            // 62.5 with maximum 250 gives 500 and radius 0 gives 0. If the radius is above
            // radiusMax, nothing matches and progress stays -1.
            for (int i = 0; i <= seekMax; i++) {
                blenderAnimator.setCurrentPlayTime(i);
                float radius = (float) blenderAnimator.getAnimatedValue();
                if (radius >= spaceBlurRadius1) {
                    progress = i;
                    break;
                }
            }
            int finalProgress = progress;
            // Sets the progress before any listener exists, so restoring the position does not
            // write a radius back or zero the paddings.
            handler.post(() -> {
                seekBar.setProgress(finalProgress);
                checkBlenderState();
            });
            // Posted on the same handler after the progress update, so it runs after it and only
            // later user changes reach the listener.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekBar.setOnSeekBarChangeListener(new TextThumbSeekBar.OnIndicatorSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                            if (projectX != null) {
                                LayoutMaterial layoutMaterial = projectX.getLayoutMaterial();
                                // Changes are skipped entirely while isSpaceDrawing() reports
                                // true.
                                if (!layoutMaterial.isSpaceDrawing()) {
                                    // A padding of exactly 12 is zeroed on the first applied
                                    // change and remembered, so destroy can restore it only if
                                    // blur ends up off.
                                    if (layoutMaterial.getLayoutPadding() == 12) {
                                        layoutMaterial.setLayoutPadding(0);
                                        isResetLayoutPadding = true;
                                    }
                                    if (layoutMaterial.getSpacePadding() == 12) {
                                        layoutMaterial.setSpacePadding(0);
                                        isResetSpacePadding = true;
                                    }
                                    // Seek progress is used as play time, e.g. 800 with maximum
                                    // 100 gives 0.8² · 100 = 64, shown as 64.
                                    blenderAnimator.setCurrentPlayTime(progress);
                                    float value = (float) blenderAnimator.getAnimatedValue();
                                    layoutMaterial.setSpaceBlurRadius(value);
                                    try {
                                        int text = (int) (value / (float) radiusMax * 100);
                                        textView.setText(text + "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    checkBlenderState();
                                    projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                                }
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }, 100);
        }).start();
    }


}

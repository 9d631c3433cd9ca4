/*
 * Lays out the single-picture editing toolbar and turns each button tap into a SinglePicBtns value
 * passed to one listener. The exit area sends BREAK on a normal tap. It also sends BREAK as soon
 * as a vertical drag on it passes the touch slop, and a per-gesture flag makes a drag report it
 * only once. Callers switch the toolbar between looks with setBtnDrawable, setBtnPressedSrc and
 * setRotaBtnDrawable. These swap the icons and alpha of the mirror, flip, rotate and cut images
 * and set isBtnCutClick, which decides whether both cut buttons report taps.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class ScrapSinglePicBarView extends RelativeLayout{
    /**
     * Single receiver for every button; while it is null, all taps are dropped.
     */
    private SinglePicListener singlePicListener;
    private boolean isShowBtnPressedSrc = false;
    /**
     * Drag distance in raw pixels, compared against MotionEvent y coordinates, that a drag on the
     * exit area must exceed before it counts.
     */
    private int mTouchSlop = 50;
    /**
     * Y of the last DOWN on the exit area; every MOVE delta is taken against it.
     */
    private int mLastMotionY = 0;
    /**
     * True once a drag has sent BREAK in the current gesture; cleared on every DOWN.
     */
    private boolean isBreakSent = false;
    private LinearLayout ll_exit ;
    private ImageView btn_cut_img ;

    /**
     * Checked by both the picture-cut and video-cut handlers; setRotaBtnDrawable clears it and
     * setBtnDrawable sets it again.
     */
    private boolean isBtnCutClick = true; //控制剪切按钮是否可点击

    public ScrapSinglePicBarView(Context context) {
        super(context);
        iniView();
    }
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_scrap_single_pic_bar, this, true);
        ll_exit =  (LinearLayout)findViewById(R.id.ll_back);
        btn_mirror_img = (ImageView) findViewById(R.id.btn_mirror_img);
        btn_flip_img = (ImageView) findViewById(R.id.btn_flip_img);
        btn_rotate_img = (ImageView) findViewById(R.id.btn_rotate_img);
        btn_cut_img = (ImageView) findViewById(R.id.btn_cut_img);
        //拦截点击事件
        View topLayout = findViewById(R.id.rl_top);
        // The empty listener makes the top layout clickable, so it consumes taps instead of
        // letting them reach views behind the bar.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //翻转
        View btnFilp = findViewById(R.id.btn_flip);
        btnFilp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.FLIP);
                }
            }
        });
        //镜像
        View btnMirror = findViewById(R.id.btn_mirror);
        btnMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MIRROR);
                }
            }
        });
        //旋转
        View btnRotate = findViewById(R.id.btn_rotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ROTATE);
                }
            }
        });
        //放大
        View btnZoomIn = findViewById(R.id.btn_up_pic);
        btnZoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ZOOM_IN);
                }
            }
        });
        //缩小
        View btnZoomOut = findViewById(R.id.btn_down_pic);
        btnZoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ZOOM_OUT);
                }
            }
        });
        findViewById(R.id.btn_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cut buttons need a listener and the isBtnCutClick gate, while the other
                // buttons need only the listener.
                if (singlePicListener != null && isBtnCutClick) {
                    singlePicListener.onClick(SinglePicBtns.PIC_CUT);
                }
            }
        });findViewById(R.id.btn_cut_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null && isBtnCutClick) {
                    singlePicListener.onClick(SinglePicBtns.CUT_VIDEO);
                }
            }
        });
        //退出
        ll_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.BREAK);
                }
            }
        });

        // DOWN is passed on to the view so that it gets pressed state and taps reach the click listener.
        ll_exit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int y = (int) ev.getY();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mLastMotionY = y;
                        isBreakSent = false;
                        return false;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // Delta is measured from the DOWN position, not from the previous MOVE.
                        // BREAK is sent once per gesture, on the first MOVE beyond 50px.
                        int delta = (int) (ev.getY() - mLastMotionY);

                        Log.e("onTouch", "delta=" + delta + "---------mSplitHeight");

                        // Example: DOWN at y=100, then a MOVE to 140 gives delta 40 and nothing
                        // happens; a MOVE to 160 gives 60, above 50, so BREAK is sent and later
                        // MOVEs only return true. Clearing the pressed state removes the highlight
                        // that the passed-on DOWN produced.
                        if (!isBreakSent && Math.abs(delta) > mTouchSlop) {
                            //上下滑动
                            isBreakSent = true;
                            v.setPressed(false);
                            if (singlePicListener != null) {
                                singlePicListener.onClick(SinglePicBtns.BREAK);
                            }
                        }
                        return isBreakSent;
                    }
                }
                // Once BREAK was sent by a drag, the rest of the gesture is consumed here.
                return isBreakSent;
            }
        });

        //字体设置
        TextView tv_ris = (TextView) findViewById(R.id.tv_rise);
        // Each toolbar label gets the application's medium font through
        // CollageQuickApplication.setMediumFont.
        CollageQuickApplication.setMediumFont(tv_ris);
        TextView tv_do = (TextView) findViewById(R.id.tv_drop);
        CollageQuickApplication.setMediumFont(tv_do);
        TextView tv_cut = (TextView) findViewById(R.id.tv_cutout);
        CollageQuickApplication.setMediumFont(tv_cut);

        TextView tv_mirror = (TextView) findViewById(R.id.tv_mirror);
        CollageQuickApplication.setMediumFont(tv_mirror);

        TextView tv_flip = (TextView) findViewById(R.id.tv_flip);
        CollageQuickApplication.setMediumFont(tv_flip);

        TextView tv_rotate = (TextView) findViewById(R.id.tv_rotate);
        CollageQuickApplication.setMediumFont(tv_rotate);

        TextView txt_cut = (TextView) findViewById(R.id.tv_tv_cut);
        CollageQuickApplication.setMediumFont(txt_cut);
    }

    private ImageView btn_mirror_img, btn_flip_img, btn_rotate_img;

    private ImageView upTip, downTip;

    private boolean flag = false;

    //添加红点
    public void addRedPoint(int show) {
        upTip.setVisibility(show);
        downTip.setVisibility(show);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //移除按钮
    public void removeButton(int resId) {
        // The view is looked up by id anywhere in the bar, but it is removed from
        // single_pic_layout.
        View view = findViewById(resId);
        LinearLayout singlePicLayout = (LinearLayout) findViewById(R.id.single_pic_layout);
        singlePicLayout.removeView(view);
    }

    /**
     * Normal look: the selector drawables at full opacity, and the cut buttons report taps again.
     */
    public void setBtnDrawable() {

        btn_mirror_img.setImageResource(R.drawable.btn_mirror2_selector);
        btn_mirror_img.setAlpha(1f);

        btn_flip_img.setImageResource(R.drawable.btn_flip2_selector);
        btn_flip_img.setAlpha(1f);

        btn_rotate_img.setImageResource(R.drawable.btn_rotate_sclector);
        btn_rotate_img.setAlpha(1f);
        btn_cut_img.setImageResource(R.drawable.btn_cut_selector);
        btn_cut_img.setAlpha(1f);
        isBtnCutClick = true;
    }
    /**
     * Dimmed look: plain icons at 30% opacity on all four images. Only the images change;
     * isBtnCutClick keeps whatever value it had.
     */
    public void setBtnPressedSrc() {

        isShowBtnPressedSrc = true;
        btn_mirror_img.setImageResource(R.mipmap.img_edit_mirror);
        btn_mirror_img.setAlpha(0.3f);

        btn_flip_img.setImageResource(R.mipmap.img_edit_filp);
        btn_flip_img.setAlpha(0.3f);

        btn_rotate_img.setImageResource(R.mipmap.img_edit_rotate);
        btn_rotate_img.setAlpha(0.3f);
        btn_cut_img.setImageResource(R.mipmap.edit_icon_menu_cutout_none);
        btn_cut_img.setAlpha(0.3f);

    }

    /**
     * Starts from the normal look, then gives the cut image its plain icon and clears
     * isBtnCutClick. Mirror, flip and rotate stay active while both cut buttons ignore taps. The
     * order matters because setBtnDrawable itself re-enables cutting.
     */
    public void setRotaBtnDrawable() {
        setBtnDrawable();

        isShowBtnPressedSrc = false;

        isBtnCutClick = false;
        btn_cut_img.setImageResource(R.mipmap.edit_icon_menu_cutout_none);
    }

    //设置监听
    public void setSinglePicListener(SinglePicListener singlePicListener) {
        this.singlePicListener = singlePicListener;
    }


    //按钮点击事件
    public enum SinglePicBtns {
        /**
         * BREAK comes from the exit area, by tap or by drag. Each other value comes from its own
         * button; PIC_CUT and CUT_VIDEO arrive only while cutting is enabled.
         */
        BREAK,
        FLIP,
        MIRROR,
        ROTATE,
        ZOOM_IN,
        ZOOM_OUT,
        PIC_CUT,
        CUT_VIDEO;
    }

    //点击事件监听
    public interface SinglePicListener {
        /**
         * Called from click or touch handling; a drag on the exit area calls it during the MOVE
         * that crosses the slop.
         */
        void onClick(SinglePicBtns type);
    }

}

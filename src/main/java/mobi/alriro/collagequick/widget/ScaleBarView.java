/*
 * Shows a bar of five aspect-ratio buttons (1:1, 4:5, 5:4, 3:4, 4:3), each paired with a label. A
 * button click reports its ScaleBarBtns value to the ScaleBarListener. It then marks that button
 * selected and colors its label blue while resetting the other four labels to white.
 * setSelectScaleBtn applies the same highlight by number without notifying the listener. On wide
 * screens the button row is stretched to the full screen width. On screens SysConfig flags as
 * small, the buttons and labels are shrunk after each size change.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class ScaleBarView extends FrameLayout {

    /**
     * Width in dp the button row is treated as needing; screens wider than this get the row
     * stretched to fill them.
     */
    private static final int barWidthDp = 446;
    private View scaleBtn45, scaleBtn54, scaleBtn43, scaleBtn34, scaleBtn11;
    private TextView tvScale11, tvScale45, tvScale54, tvScale34, tvScale43;

    private ScaleBarListener scaleBarListener;

    private Handler handler = new Handler();

    /**
     * The button identities reported to ScaleBarListener. Ordinal plus one matches the numbers
     * setSelectScaleBtn accepts: SCALE11 is 0 and maps to 1, SCALE43 is 4 and maps to 5.
     */
    public enum ScaleBarBtns {
        SCALE11,
        SCALE45,
        SCALE54,
        SCALE34,
        SCALE43,;


        /**
         * Every constant is built by the no-argument constructor, so extra starts null. Because
         * enum constants are single shared instances, a value set through setExtra is seen by
         * every holder of that constant.
         */
        private Object extra;

        ScaleBarBtns() {
            extra = null;
        }

        ScaleBarBtns(Object extra) {
            this.extra = extra;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }
    }

    public ScaleBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scale_bar, this, true);

        tvScale11 = (TextView) findViewById(R.id.tv_scale11);
        tvScale45 = (TextView) findViewById(R.id.tv_scale45);
        tvScale54 = (TextView) findViewById(R.id.tv_scale54);
        tvScale34 = (TextView) findViewById(R.id.tv_scale34);
        tvScale43 = (TextView) findViewById(R.id.tv_scale43);


        tvScale11.setTypeface(CollageQuickApplication.TextFont);
        tvScale45.setTypeface(CollageQuickApplication.TextFont);
        tvScale54.setTypeface(CollageQuickApplication.TextFont);
        tvScale34.setTypeface(CollageQuickApplication.TextFont);
        tvScale43.setTypeface(CollageQuickApplication.TextFont);


        scaleBtn11 = findViewById(R.id.btn_scale11_img);
        // The selection highlight changes only when a listener is set. With no listener a click
        // changes nothing. The listener is notified before the highlight moves.
        scaleBtn11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null) {
                    scaleBarListener.onScaleBarClick(ScaleBarBtns.SCALE11);
                    showSelected(scaleBtn11);
                    setSelectedTextColor(tvScale11);
                }
            }
        });


        scaleBtn45 = findViewById(R.id.btn_scale45_img);
        scaleBtn45.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null) {
                    scaleBarListener.onScaleBarClick(ScaleBarBtns.SCALE45);
                    showSelected(scaleBtn45);
                    setSelectedTextColor(tvScale45);
                }
            }
        });


        scaleBtn54 = findViewById(R.id.btn_scale54_img);
        scaleBtn54.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null) {
                    scaleBarListener.onScaleBarClick(ScaleBarBtns.SCALE54);
                    showSelected(scaleBtn54);
                    setSelectedTextColor(tvScale54);
                }
            }
        });


        scaleBtn34 = findViewById(R.id.btn_scale34_img);
        scaleBtn34.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null) {
                    scaleBarListener.onScaleBarClick(ScaleBarBtns.SCALE34);
                    showSelected(scaleBtn34);
                    setSelectedTextColor(tvScale34);
                }
            }
        });


        scaleBtn43 = findViewById(R.id.btn_scale43_img);
        scaleBtn43.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null) {
                    scaleBarListener.onScaleBarClick(ScaleBarBtns.SCALE43);
                    showSelected(scaleBtn43);
                    setSelectedTextColor(tvScale43);
                }
            }
        });

        // Example: on a 480 dp wide screen, 480 > 446, so the row gets the screen's pixel width as
        // both its layout width and minimum width. On a 400 dp screen the XML size is kept.
        int screenWidth = DensityUtils.getScreenWidthDp(getContext());
        if (screenWidth > barWidthDp) {
            LayoutParams lp = new LayoutParams(DensityUtils.getScreenWidthPx(getContext()), LayoutParams.MATCH_PARENT);
            View ll = findViewById(R.id.scale_select_type_ll);
            ll.setMinimumWidth(DensityUtils.getScreenWidthPx(getContext()));
            ll.setLayoutParams(lp);
        }
    }

    /**
     * Resets all five labels to white before coloring the chosen one, so exactly one label is blue
     * whichever was chosen before.
     */
    private void setSelectedTextColor(TextView tvSelected) {
        tvScale11.setTextColor(Color.parseColor("#FFFFFF"));
        tvScale45.setTextColor(Color.parseColor("#FFFFFF"));
        tvScale54.setTextColor(Color.parseColor("#FFFFFF"));
        tvScale34.setTextColor(Color.parseColor("#FFFFFF"));
        tvScale43.setTextColor(Color.parseColor("#FFFFFF"));

        tvSelected.setTextColor(Color.parseColor("#4285f4"));
    }

    /**
     * Clears the selected state on all five buttons first, so only the one passed in stays
     * selected.
     */
    private void showSelected(View scaleBtn) {
        scaleBtn11.setSelected(false);
        scaleBtn45.setSelected(false);
        scaleBtn54.setSelected(false);
        scaleBtn34.setSelected(false);
        scaleBtn43.setSelected(false);

        scaleBtn.setSelected(true);

    }

    /**
     * Runs on every size change; reapplying the same fixed sizes each time gives the same result.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (SysConfig.isMinScreen()) {
            // Posted to the handler, which is tied to the thread that built the view, so the
            // layout-param changes run after the current size pass rather than inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int btnSize = DensityUtils.dip2px(getContext(), 46);
                    int bottom = DensityUtils.dip2px(getContext(), 4);
                    // The cast requires each button's parent in view_scale_bar to be a
                    // RelativeLayout. Each button becomes 46 dp square with a 4 dp bottom margin.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scaleBtn11.getLayoutParams();
                    lp.width = btnSize;
                    lp.height = btnSize;
                    lp.bottomMargin = bottom;
                    scaleBtn11.setLayoutParams(lp);


                    lp = (RelativeLayout.LayoutParams) scaleBtn45.getLayoutParams();
                    lp.width = btnSize;
                    lp.height = btnSize;
                    lp.bottomMargin = bottom;
                    scaleBtn45.setLayoutParams(lp);


                    lp = (RelativeLayout.LayoutParams) scaleBtn54.getLayoutParams();
                    lp.width = btnSize;
                    lp.height = btnSize;
                    lp.bottomMargin = bottom;
                    scaleBtn54.setLayoutParams(lp);


                    lp = (RelativeLayout.LayoutParams) scaleBtn34.getLayoutParams();
                    lp.width = btnSize;
                    lp.height = btnSize;
                    lp.bottomMargin = bottom;
                    scaleBtn34.setLayoutParams(lp);


                    lp = (RelativeLayout.LayoutParams) scaleBtn43.getLayoutParams();
                    lp.width = btnSize;
                    lp.height = btnSize;
                    lp.bottomMargin = bottom;
                    scaleBtn43.setLayoutParams(lp);


                    // setTextSize with a bare number uses scaled pixels (sp), so labels become 16
                    // sp.
                    tvScale11.setTextSize(16);
                    tvScale45.setTextSize(16);
                    tvScale54.setTextSize(16);
                    tvScale34.setTextSize(16);
                    tvScale43.setTextSize(16);

                }
            });
        }

    }

    public void setScaleBarListener(ScaleBarListener scaleBarListener) {
        this.scaleBarListener = scaleBarListener;
    }

    /**
     * Accepts 1 to 5, in the same order as ScaleBarBtns. For example 3 highlights the 5:4 button.
     * Any other value leaves the current highlight unchanged. The listener is not called.
     */
    public void setSelectScaleBtn(int scaleType) {
        switch (scaleType) {
            case 1:
                showSelected(scaleBtn11);
                setSelectedTextColor(tvScale11);
                break;
            case 2:
                showSelected(scaleBtn45);
                setSelectedTextColor(tvScale45);
                break;
            case 3:
                showSelected(scaleBtn54);
                setSelectedTextColor(tvScale54);
                break;
            case 4:
                showSelected(scaleBtn34);
                setSelectedTextColor(tvScale34);
                break;
            case 5:
                showSelected(scaleBtn43);
                setSelectedTextColor(tvScale43);
                break;
        }
    }

    public interface ScaleBarListener {
        void onScaleBarClick(ScaleBarBtns btn);
    }
}

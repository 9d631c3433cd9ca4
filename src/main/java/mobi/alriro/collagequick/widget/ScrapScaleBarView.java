/*
 * Shows three aspect-ratio buttons (fill, 1:1 and 4:5), each paired with a label, and keeps at
 * most one of them highlighted. A tap reports the matching ScrapScaleBarBtns value to the
 * registered listener and then moves the highlight. setScrapSelectScaleBtn moves the highlight
 * from code without notifying anyone. A highlight always changes two things together: the selected
 * state of the button views and the blue color of the label. On small screens the buttons and
 * labels are shrunk after every size change.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 *比例视图
 */
public class ScrapScaleBarView extends RelativeLayout{
    /**
     * Receives the ratio choice; while it is null, taps on the ratio buttons do nothing, not even
     * change the highlight.
     */
    private ScrapScaleBarListener scaleBarListener;
    //填充
    private TextView tvScaleFill;
    private View scaleBtnFill;
    //1：1
    private TextView tvScale11;
    private View scaleBtn11;
    //4：5
    private TextView tvScale45;
    private View scaleBtn45;
    /**
     * Bound to the looper of the thread that builds the view; used to defer the small-screen
     * resize out of onSizeChanged.
     */
    private Handler handler = new Handler();

    public ScrapScaleBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_scrap_scale_bar, this, true);
        //当前比例按钮布局
        View view = findViewById(R.id.scale_select_type_ll);
        // The empty listener makes this layout clickable, so taps on it are consumed here instead
        // of reaching views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tvScaleFill = (TextView)findViewById(R.id.tv_scale_fill);
        tvScale11 = (TextView)findViewById(R.id.tv_scale11);
        tvScale45 = (TextView)findViewById(R.id.tv_scale45);
        tvScaleFill.setTypeface(CollageQuickApplication.TextFont);
        tvScale11.setTypeface(CollageQuickApplication.TextFont);
        tvScale45.setTypeface(CollageQuickApplication.TextFont);
        //填充
        scaleBtnFill = findViewById(R.id.btn_scale_fill_img);
        scaleBtnFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the highlight moves afterwards, and only when a
                // listener is registered.
                if (scaleBarListener != null){
                    scaleBarListener.onScaleBarClick(ScrapScaleBarBtns.SCALEFILL);
                    showSelected(scaleBtnFill);
                    setSelectedTextColor(tvScaleFill);
                }
            }
        });
        //1：1
        scaleBtn11 = findViewById(R.id.btn_scale11_img);
        scaleBtn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null){
                    scaleBarListener.onScaleBarClick(ScrapScaleBarBtns.SCALE11);
                    showSelected(scaleBtn11);
                    setSelectedTextColor(tvScale11);
                }
            }
        });
        //4：5
        scaleBtn45 = findViewById(R.id.btn_scale45_img);
        scaleBtn45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scaleBarListener != null){
                    scaleBarListener.onScaleBarClick(ScrapScaleBarBtns.SCALE45);
                    showSelected(scaleBtn45);
                    setSelectedTextColor(tvScale45);
                }
            }
        });
    }
    //设置选中按钮字体颜色
    private void setSelectedTextColor(final TextView tv){
        // All labels are reset to white before the given one turns blue, so the previous choice
        // loses its color; a TextView other than these three leaves all labels white.
        tvScale11.setTextColor(Color.parseColor("#FFFFFF"));
        tvScale45.setTextColor(Color.parseColor("#FFFFFF"));
        tvScaleFill.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setTextColor(Color.parseColor("#4285f4"));
    }
    //展示选中状态
    private void showSelected(final View view){
        // Same reset-then-set order as the label colors: clearing all three first means only the
        // passed view ends up selected.
        scaleBtn11.setSelected(false);
        scaleBtn45.setSelected(false);
        scaleBtnFill.setSelected(false);
        view.setSelected(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting runs the resize after the current layout callback returns, so the changed layout
        // params request a new layout instead of altering the pass in progress. It runs again on
        // every size change and applies the same values.
        if (SysConfig.isMinScreen()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each button becomes a 46dp square with a 4dp bottom margin, converted to
                    // pixels for the screen density; labels drop to 16sp.
                    int size = DensityUtils.dpToPx(getContext(), 46);
                    int margin = DensityUtils.dpToPx(getContext(), 4);

                    RelativeLayout.LayoutParams layoutParams11 = (LayoutParams) scaleBtn11.getLayoutParams();
                    layoutParams11.width = size;
                    layoutParams11.height = size;
                    layoutParams11.bottomMargin = margin;
                    scaleBtn11.setLayoutParams(layoutParams11);

                    RelativeLayout.LayoutParams layoutParams45 = (LayoutParams) scaleBtn45.getLayoutParams();
                    layoutParams45.width = size;
                    layoutParams45.height = size;
                    layoutParams45.bottomMargin = margin;
                    scaleBtn45.setLayoutParams(layoutParams45);

                    RelativeLayout.LayoutParams layoutParamsf = (LayoutParams) scaleBtnFill.getLayoutParams();
                    layoutParamsf.width = size;
                    layoutParamsf.height = size;
                    layoutParamsf.bottomMargin = margin;
                    scaleBtnFill.setLayoutParams(layoutParamsf);

                    tvScale11.setTextSize(16);
                    tvScale45.setTextSize(16);
                    tvScaleFill.setTextSize(16);
                }
            });
        }
    }



    //设置监听
    public void setScrapScaleBarListener(ScrapScaleBarListener scrapScaleBarListener) {
        this.scaleBarListener = scrapScaleBarListener;
    }


    /**
     * Highlights a button without calling the listener: 1 selects fill, 2 selects 1:1 and 3
     * selects 4:5, while any other value leaves the highlight unchanged.
     */
    public void setScrapSelectScaleBtn(int type){
        switch (type){
            case 1:
                showSelected(scaleBtnFill);
                setSelectedTextColor(tvScaleFill);
                break;
            case 2:
                showSelected(scaleBtn11);
                setSelectedTextColor(tvScale11);
                break;
            case 3:
                showSelected(scaleBtn45);
                setSelectedTextColor(tvScale45);
                break;
        }

    }

    //按钮点击事件
    public enum ScrapScaleBarBtns {
        SCALEFILL,
        SCALE11,
        SCALE45;
    }

    //点击事件监听
    public interface ScrapScaleBarListener {
        /**
         * Runs from a button's click handler, before the bar updates its own highlight.
         */
        void onScaleBarClick(ScrapScaleBarBtns type);
    }
}

/*
 * Builds a horizontal bar of color swatches from a fixed list of hex RGB strings and reports the
 * chosen color to one listener. The layout is inflated first. One tappable 60 by 100 dp cell,
 * holding a centered 50 by 60 dp swatch, is then added for each entry, and after that the none
 * button is wired. Swatches are drawn opaque, but a tap reports the same color with alpha 0x77,
 * and the none button reports -1.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import util.DensityUtil;

import mobi.alriro.collagequick.R;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class ColorBarView extends FrameLayout {

    private SelectColorListener selectColorListener;
    private LinearLayout colorLayout;
    /**
     * Each entry is six hex digits without a hash. The code adds # for drawing and #77 for the
     * reported value, so a malformed entry makes Color.parseColor throw IllegalArgumentException.
     */
    private String[] colors = {"f8d9f7", "f8e71c", "f5a623", "50e3c2", "7ed321", "4a90e2"};

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void addColorView() {
        for (int i = 0; i < colors.length; i++) {
            final FrameLayout frameLayout = new FrameLayout(getContext());
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dp2px(getContext(), 60), DensityUtil.dp2px(getContext(), 100)));
            PickerImageView pickerImageView = new PickerImageView(getContext());
            pickerImageView.setBackgroundColor(Color.parseColor("#" + colors[i]));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(getContext(), 50), DensityUtil.dp2px(getContext(), 60));
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(pickerImageView, layoutParams);
            // This is copied into a final local so that each click listener keeps its own list
            // position.
            final int index = i;
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectColorListener != null) {
                        selectColorListener.onSelectColor(Color.parseColor("#77" + colors[index]));
                    }
                }
            });
            colorLayout.addView(frameLayout);
        }
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_color_bar, this, true);
        // This must follow the inflate, because the swatch container and the none button are both
        // looked up in the inflated layout.
        colorLayout = (LinearLayout) findViewById(R.id.color_btns_layout);
        addColorView();
        View noneBtn = findViewById(R.id.color_none);
        noneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectColorListener != null) {
                    selectColorListener.onSelectColor(-1);
                }
            }
        });
    }

    /**
     * Only one listener is kept and a later call replaces it. Passing null silences taps, because
     * both handlers check for it.
     */
    public void setSelectColorListener(SelectColorListener listener) {
        selectColorListener = listener;
    }

    public interface SelectColorListener {
        void onSelectColor(int color);
    }

}

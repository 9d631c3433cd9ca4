/*
 * Shows a row of aspect-ratio buttons, highlights the one for the current ScaleConfig and reports
 * taps. The constructor inflates view_scrap_scale, looks up each ratio's container and icon, and
 * registers this view as the click handler for every container. The original-ratio entry is shown
 * only when the view is built in template-edit mode. Highlighting always goes through setSelect,
 * which first resets every icon via unSelect and then swaps at most one icon to its pressed image.
 * A tap maps the container's id to a ScaleConfig, highlights it, then passes it to the optional
 * OnScaleClickListener.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.collagequick.R;
import mobi.alriro.lib.collage.utils.ScaleConfig;

public class ScrapScaleLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Tappable containers, one per ratio, each mapped in onClick to the ScaleConfig with the same
     * numbers, e.g. layout_9b16 to SCALE_9_TO_16.
     */
    private LinearLayout layout_1b1, layout_3b4, layout_4b5, layout_5b4, layout_4b3, layout_9b16, layout_16b9, layout_2b3,
            layout_3b2, layout_1b2, layout_2b1;
    /**
     * Icons inside those containers; setSelect swaps at most one of them to its pressed image.
     */
    private ImageView img_1b1, img_3b4, img_4b5, img_5b4, img_4b3, img_9b16, img_16b9, img_2b3,
            img_3b2, img_1b2, img_2b1;
    /**
     * Ratio highlighted at construction. It defaults to 1:1, but both constructors overwrite it,
     * and neither setSelect nor onClick writes it back.
     */
    private ScaleConfig selectScaleType = ScaleConfig.SCALE_1_TO_1;
    private OnScaleClickListener listener;
    /**
     * Decides whether the original-ratio entry is shown; it is read only once, inside iniView.
     */
    private boolean isTemplateEdit=false;
    private LinearLayout layout_origin;
    private ImageView img_origin;

    public ScrapScaleLayout(Context context, ScaleConfig scaleConfig) {
        super(context);
        this.selectScaleType = scaleConfig;
        iniView();
    }
    /**
     * isTemplateEdit must be assigned before iniView, since iniView reads it to set the origin
     * entry's visibility. The two-argument constructor leaves it false, so that entry is hidden.
     */
    public ScrapScaleLayout(Context context, ScaleConfig scaleConfig,boolean isTemplateEdit) {
        super(context);
        this.selectScaleType = scaleConfig;
        this.isTemplateEdit=isTemplateEdit;
        iniView();
    }


    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot true, so the layout's views become children of this frame,
        // which lets the findViewById calls below search this view.
        inflater.inflate(R.layout.view_scrap_scale, this, true);
        layout_origin = (LinearLayout) this.findViewById(R.id.layout_origin);//原比例
        layout_1b1 = (LinearLayout) this.findViewById(R.id.layout_1b1);
        layout_4b5 = (LinearLayout) this.findViewById(R.id.layout_4b5);
        layout_5b4 = (LinearLayout) this.findViewById(R.id.layout_5b4);
        layout_3b4 = (LinearLayout) this.findViewById(R.id.layout_3b4);
        layout_4b3 = (LinearLayout) this.findViewById(R.id.layout_4b3);
        layout_16b9 = (LinearLayout) this.findViewById(R.id.layout_16b9);
        layout_9b16 = (LinearLayout) this.findViewById(R.id.layout_9b16);
        layout_2b3 = (LinearLayout) this.findViewById(R.id.layout_2b3);
        layout_3b2 = (LinearLayout) this.findViewById(R.id.layout_3b2);
        layout_1b2 = (LinearLayout) this.findViewById(R.id.layout_1b2);
        layout_2b1 = (LinearLayout) this.findViewById(R.id.layout_2b1);

        img_origin = (ImageView) this.findViewById(R.id.img_origin);
        img_1b1 = (ImageView) this.findViewById(R.id.img_1b1);
        img_4b5 = (ImageView) this.findViewById(R.id.img_4b5);
        img_5b4 = (ImageView) this.findViewById(R.id.img_5b4);
        img_3b4 = (ImageView) this.findViewById(R.id.img_3b4);
        img_4b3 = (ImageView) this.findViewById(R.id.img_4b3);
        img_16b9 = (ImageView) this.findViewById(R.id.img_16b9);
        img_9b16 = (ImageView) this.findViewById(R.id.img_9b16);
        img_2b3 = (ImageView) this.findViewById(R.id.img_2b3);
        img_3b2 = (ImageView) this.findViewById(R.id.img_3b2);
        img_1b2 = (ImageView) this.findViewById(R.id.img_1b2);
        img_2b1 = (ImageView) this.findViewById(R.id.img_2b1);

        // Every container, including the origin one even when hidden, shares this single handler,
        // and onClick tells them apart by id.
        layout_1b1.setOnClickListener(this);
        layout_4b5.setOnClickListener(this);
        layout_5b4.setOnClickListener(this);
        layout_3b4.setOnClickListener(this);
        layout_4b3.setOnClickListener(this);
        layout_16b9.setOnClickListener(this);
        layout_9b16.setOnClickListener(this);
        layout_2b3.setOnClickListener(this);
        layout_3b2.setOnClickListener(this);
        layout_1b2.setOnClickListener(this);
        layout_2b1.setOnClickListener(this);
        layout_origin.setOnClickListener(this);

        // GONE rather than INVISIBLE, so the hidden origin entry takes no space in the row.
        if(isTemplateEdit){
            layout_origin.setVisibility(VISIBLE);
        }else {
            layout_origin.setVisibility(GONE);
        }
        // Runs only after all icons are bound, since setSelect changes them.
        setSelect(selectScaleType);
    }

    /**
     * Puts every icon, including the origin one, back to its normal image. Being public, it also
     * lets callers clear the highlight entirely.
     */
    public void unSelect() {
        img_origin.setImageResource(R.mipmap.img_ratio_original);
        img_1b1.setImageResource(R.mipmap.img_ratio_11);
        img_4b5.setImageResource(R.mipmap.img_ratio_45);
        img_5b4.setImageResource(R.mipmap.img_ratio_54);
        img_3b4.setImageResource(R.mipmap.img_ratio_34);
        img_4b3.setImageResource(R.mipmap.img_ratio_43);
        img_16b9.setImageResource(R.mipmap.img_ratio_169);
        img_9b16.setImageResource(R.mipmap.img_ratio_916);
        img_2b3.setImageResource(R.mipmap.img_ratio_23);
        img_3b2.setImageResource(R.mipmap.img_ratio_32);
        img_1b2.setImageResource(R.mipmap.img_ratio_12);
        img_2b1.setImageResource(R.mipmap.img_ratio_21);
    }

    /**
     * Resets first so only the chosen icon ends up pressed; e.g. going from 1:1 to 16:9 restores
     * img_1b1 and then presses img_16b9. A ScaleConfig with no case here leaves every icon
     * unpressed. The parameter shadows the field, so the stored selection is unchanged.
     */
    public void setSelect(ScaleConfig selectScaleType) {
        unSelect();
        switch (selectScaleType) {
            case SCALE_1_TO_1:
                img_1b1.setImageResource(R.mipmap.img_ratio_11_pressed);
                break;
            case SCALE_4_TO_5:
                img_4b5.setImageResource(R.mipmap.img_ratio_45_pressed);
                break;
            case SCALE_5_TO_4:
                img_5b4.setImageResource(R.mipmap.img_ratio_54_pressed);
                break;
            case SCALE_9_TO_16:
                img_9b16.setImageResource(R.mipmap.img_ratio_916_pressed);
                break;
            case SCALE_16_TO_9:
                img_16b9.setImageResource(R.mipmap.img_ratio_169_pressed);
                break;
            case SCALE_3_TO_4:
                img_3b4.setImageResource(R.mipmap.img_ratio_34_pressed);
                break;
            case SCALE_4_TO_3:
                img_4b3.setImageResource(R.mipmap.img_ratio_43_pressed);
                break;
            case SCALE_2_TO_3:
                img_2b3.setImageResource(R.mipmap.img_ratio_23_pressed);
                break;
            case SCALE_3_TO_2:
                img_3b2.setImageResource(R.mipmap.img_ratio_32_pressed);
                break;
            case SCALE_1_TO_2:
                img_1b2.setImageResource(R.mipmap.img_ratio_12_pressed);
                break;
            case SCALE_2_TO_1:
                img_2b1.setImageResource(R.mipmap.img_ratio_21_pressed);
                break;
            case SCALE_BY_ORIGINAL_0:
                img_origin.setImageResource(R.mipmap.img_ratio_original_pressed);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Starts as 1:1, so a view id not listed below still yields a valid selection.
        ScaleConfig cfg = ScaleConfig.SCALE_1_TO_1;
        switch (view.getId()) {
            case R.id.layout_1b1:
                cfg = ScaleConfig.SCALE_1_TO_1;
                break;
            case R.id.layout_3b4:
                cfg = ScaleConfig.SCALE_3_TO_4;
                break;
            case R.id.layout_4b5:
                cfg = ScaleConfig.SCALE_4_TO_5;
                break;
            case R.id.layout_5b4:
                cfg = ScaleConfig.SCALE_5_TO_4;
                break;
            case R.id.layout_4b3:
                cfg = ScaleConfig.SCALE_4_TO_3;
                break;
            case R.id.layout_16b9:
                cfg = ScaleConfig.SCALE_16_TO_9;
                break;
            case R.id.layout_9b16:
                cfg = ScaleConfig.SCALE_9_TO_16;
                break;
            case R.id.layout_2b3:
                cfg = ScaleConfig.SCALE_2_TO_3;
                break;
            case R.id.layout_3b2:
                cfg = ScaleConfig.SCALE_3_TO_2;
                break;
            case R.id.layout_1b2:
                cfg = ScaleConfig.SCALE_1_TO_2;
                break;
            case R.id.layout_2b1:
                cfg = ScaleConfig.SCALE_2_TO_1;
                break;
            case R.id.layout_origin:
                cfg=ScaleConfig.SCALE_BY_ORIGINAL_0;
                break;
        }
        // The highlight is updated before the listener is told. The listener is called even when
        // the tapped ratio was already selected.
        setSelect(cfg);
        if (listener != null) {
            listener.selectScaleType(cfg);
        }

    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops notifications.
     */
    public void setOnScaleClickListener(OnScaleClickListener listener) {
        this.listener = listener;
    }

    public interface OnScaleClickListener {
        void selectScaleType(ScaleConfig selectScaleType);
    }
}

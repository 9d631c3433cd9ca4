package biz.renvania.component.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Toggle button of a filter's fade (in or out): an icon over a label, shown lighter while not
 * selected. applyMode hands the mode for the bound material to the filter service, if one is set.
 */
public class FilterFadeBtn extends AppCompatTextView {

    /** Which end of the material the filter fades at. */
    public enum FadeMode {
        FADE_IN, FADE_OUT
    }

    /** Puts a fade mode onto a material's filter. */
    public interface FilterService {
        void applyFade(BaseMaterial material, FadeMode mode);
    }

    private BaseMaterial material;
    private FilterService filterService;
    private FadeMode mode;

    public FilterFadeBtn(Context context) {
        this(context, null);
    }

    public FilterFadeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setAlpha(0.5f);
    }

    /** The material the button works on, its icon and its label. */
    public void bind(BaseMaterial material, Drawable icon, String text) {
        this.material = material;
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        setText(text);
    }

    public void setFilterService(FilterService filterService) {
        this.filterService = filterService;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setAlpha(selected ? 1f : 0.5f);
    }

    /** Keeps the mode (null: no fade) and hands it to the filter service for the bound material. */
    public void applyMode(FadeMode mode) {
        this.mode = mode;
        if (filterService != null && material != null) {
            filterService.applyFade(material, mode);
        }
    }

    public FadeMode getMode() {
        return mode;
    }
}

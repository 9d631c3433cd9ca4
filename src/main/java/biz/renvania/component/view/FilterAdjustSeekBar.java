package biz.renvania.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import math.ValueMapper;

/**
 * Seek bar of one filter value (a FilterConfig row). Its progress runs 0..100 and stands for the
 * value's own range min..max; the default value is where the bar starts. Moving it asks the bound
 * project to render the material again and tells the listener.
 */
public class FilterAdjustSeekBar extends AppCompatSeekBar {

    /** Told when the user starts, moves and stops the bar. */
    public interface ChangeListener {
        void onStartChange();

        void onStopChange();

        void onChange();
    }

    private String seekName;
    private int minValue;
    private int maxValue = 100;
    private int defaultValue;
    private BaseMaterial material;
    private ProjectX project;
    private ChangeListener listener;

    public FilterAdjustSeekBar(Context context) {
        this(context, null);
    }

    public FilterAdjustSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                if (project != null && material != null) {
                    project.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
                }
                if (listener != null) {
                    listener.onChange();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartChange();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopChange();
                }
            }
        });
    }

    public void setSeekName(String seekName) {
        this.seekName = seekName;
    }

    public String getSeekName() {
        return seekName;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /** The value the bar starts at (in min..max); the bar moves to its place on 0..100. */
    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        setProgress((int) ValueMapper.mapRange(defaultValue, minValue, maxValue, 0f, 100f));
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    /** The bar's place on 0..100. */
    public int getCurrentValue() {
        return getProgress();
    }

    /** The bar's place taken back into min..max. */
    public float getValue() {
        return ValueMapper.mapRange(getProgress(), 0f, 100f, minValue, maxValue);
    }

    /** The material the value belongs to and the project that renders it. */
    public void bindMaterial(BaseMaterial material, ProjectX project) {
        this.material = material;
        this.project = project;
    }

    public void setOnChangeListener(ChangeListener listener) {
        this.listener = listener;
    }
}

/*
 * Inflates a fixed layout into this frame, finds its seek bar and starts it at 100; unlike
 * AdjustFilterLayout it has no confirm button. All constructors end in the three-argument one, so
 * inflation runs once. The caller's change listener is handed straight to the seek bar.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.alriro.collagequick.R;

/**
 * 文件描述：调节滤镜透明度控件,带有 adjust_seek_bar
 */
public class AdjustFilterLayoutTemplate extends FrameLayout {

    private SeekBar seekBar;

    public AdjustFilterLayoutTemplate(@NonNull Context context) {
        this(context, null);
    }

    public AdjustFilterLayoutTemplate(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustFilterLayoutTemplate(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_adjust_filter_template, this, true);
        seekBar = findViewById(R.id.adjust_seek_bar);
        // Set before any listener can be attached, so this starting value is never reported to a
        // caller.
        seekBar.setProgress(100);
    }

    /**
     * The listener goes directly on the SeekBar, which keeps only one, so a later call replaces an
     * earlier one.
     */
    public void setOnProgressChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

}

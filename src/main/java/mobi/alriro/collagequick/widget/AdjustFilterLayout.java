/*
 * Inflates a fixed layout into this frame, finds its seek bar and confirm button, and starts the
 * seek bar at 100. All three constructors pass through the three-argument one, so the layout is
 * inflated exactly once however the view is built. Callers attach their confirm action with
 * btnConfirmClickListener after construction.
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
import mobi.alriro.collagequick.widget.TextThumbSeekBar;

/**
 * 文件描述：调节滤镜透明度控件,带有 adjust_seek_bar  btn_confirm
 */
public class AdjustFilterLayout extends FrameLayout {

    private SeekBar seekBar;
    private FrameLayout btnConfrim;

    public AdjustFilterLayout(@NonNull Context context) {
        this(context, null);
    }

    public AdjustFilterLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustFilterLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_adjust_filter, this, true);
        seekBar = findViewById(R.id.adjust_seek_bar);
        btnConfrim = findViewById(R.id.btn_confirm);
        // Sets the starting value. It is the full range only if the layout leaves the bar's
        // maximum at the SeekBar default of 100.
        seekBar.setProgress(100);
    }

    /**
     * A view holds a single click listener, so each call replaces the handler from the previous
     * call.
     */
    public void btnConfirmClickListener(OnClickListener onClickListener) {
        btnConfrim.setOnClickListener(onClickListener);
    }

    public void setOnProgressChangeListener(TextThumbSeekBar.OnIndicatorSeekBarChangeListener onSeekBarChangeListener) {
    }

}

/*
 * Shows an adjustment bar with a rounding seek bar. The seek bar's value goes to the
 * AdjustBarInProgressListener as onRoundChanged only when the user lifts their finger, not while
 * dragging. setSeekRoundBarProgress moves the bar from code without any callback, because only
 * onStopTrackingTouch reports.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import mobi.alriro.collagequick.R;

public class ScrapAdjustBarView extends RelativeLayout {

    private SeekBar seekRoundBar;

    private OnClickListener listener;

    public interface AdjustBarInProgressListener {
        public void onRoundChanged(int round);

        public void onProgressChanged(int radio);

        public void onMarginModeChanged(boolean isOutsideMargin);
    }

    private AdjustBarInProgressListener adjustBarProgressListener;

    public ScrapAdjustBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scrap_adjust_bar, this, true);
        // The empty click listener makes the bar's container clickable, so taps on empty parts of
        // the bar are consumed instead of falling through to views below.
        findViewById(R.id.scrap_adjust_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        seekRoundBar = findViewById(R.id.adjust_seek_bar_round);
        seekRoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Reports the final position once per drag; a drag from 10 to 40 yields a single
            // onRoundChanged(40), not the values in between.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (adjustBarProgressListener != null) {
                    adjustBarProgressListener.onRoundChanged(seekBar.getProgress());
                }
            }
        });
    }

    public void setAdjustBarProgressListener(AdjustBarInProgressListener adjustBarProgressListener) {
        this.adjustBarProgressListener = adjustBarProgressListener;
    }


    /**
     * Does nothing before the seek bar is found. Because reporting happens only on touch release,
     * this update does not reach the listener.
     */
    public void setSeekRoundBarProgress(int position) {
        if (seekRoundBar != null) {
            seekRoundBar.setProgress(position);
        }
    }

    public void setSwitchOnClcikListener(OnClickListener listener) {
        this.listener = listener;
    }

    private void showSelected(View switchBtn) {
    }

}

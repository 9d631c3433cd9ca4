/*
 * Holds four seek bars, for margin, padding, round and blender, and passes user drags on them to
 * an AdjustBarInProgressListener. Each bar forwards a progress change only while a touch drag is
 * active and while its own init flag is true. The setSeek...Progress methods set a bar from code:
 * they clear that bar's flag and post a runnable that sets it back after 100 ms, so changes in
 * that window are not forwarded.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import mobi.alriro.collagequick.R;

public class AdjustBarView extends FrameLayout {
    private View.OnClickListener listener;
    private AdjustBarInProgressListener adjustBarProgressListener;
    private SeekBar seekMarginBar;
    private SeekBar seekPaddingBar;

    private SeekBar seekRoundBar;
    private SeekBar seekBlenderBar;
    /**
     * All four init flags start false, so no bar forwards anything until its setter has been
     * called and its 100 ms delay has passed.
     */
    private boolean initMargin;
    private boolean initPadding;
    private boolean initRound;
    private boolean initBlender;

    public AdjustBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_adjust_bar,
                this, true);

        seekMarginBar = findViewById(R.id.margin_seek_bar_in);
        seekMarginBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // isSeek is true only between onStartTrackingTouch and onStopTrackingTouch, so changes
            // made outside a touch drag are dropped.
            boolean isSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!isSeek) {
                    return;
                }
                // Both conditions must hold: a drag in progress and initMargin set. The listener
                // may also be null, in which case the change is ignored.
                if (initMargin)
                    if (adjustBarProgressListener != null) {
                        adjustBarProgressListener.onMarginChanged(progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
            }
        });

        // Same gating as the margin bar, using initPadding and forwarding to onPaddingChanged.
        seekPaddingBar = findViewById(R.id.adjust_seek_bar_in);
        seekPaddingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!isSeek) {
                    return;
                }
                if (initPadding)
                    if (adjustBarProgressListener != null) {
                        adjustBarProgressListener.onPaddingChanged(progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
            }
        });

        // Same gating, using initRound and forwarding to onRoundChanged.
        seekRoundBar = findViewById(R.id.adjust_seek_bar_round);
        seekRoundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!isSeek) {
                    return;
                }
                if (initRound)
                    if (adjustBarProgressListener != null) {
                        adjustBarProgressListener.onRoundChanged(progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
            }
        });


        // Same gating, using initBlender and forwarding to onBlenderChanged.
        seekBlenderBar = findViewById(R.id.adjust_seek_bar_blender);
        seekBlenderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean isSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (!isSeek) {
                    return;
                }
                if (initBlender)
                    if (adjustBarProgressListener != null) {
                        adjustBarProgressListener.onBlenderChanged(progress);
                    }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
            }
        });
    }

    private void showSelected(View view) {
    }


    public void setSwitchOnClcikListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setAdjustBarProgressListener(AdjustBarInProgressListener adjustBarProgressListener) {
        this.adjustBarProgressListener = adjustBarProgressListener;
    }

    public interface AdjustBarInProgressListener {
        void onMarginChanged(int progress);

        void onPaddingChanged(int progress);

        void onRoundChanged(int progress);

        void onBlenderChanged(int progress);


    }

    /**
     * Trace: a call with 30 at time t clears initRound, moves the bar to 30 and re-enables
     * forwarding at t+100. Each call posts its own runnable, so a second call at t+50 gets
     * forwarding back at t+100, only 50 ms after it.
     */
    public void setSeekRoundBarProgress(int progress) {
        initRound = false;
        if (null != seekRoundBar) {
            seekRoundBar.setProgress(progress);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initRound = true;
            }
        }, 100);

    }

    /**
     * Same sequence for the margin bar: clear initMargin, set progress, then set the flag again
     * after 100 ms.
     */
    public void setSeekMarginInProgress(int progress) {
        initMargin = false;
        if (null != seekMarginBar) {
            seekMarginBar.setProgress(progress);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initMargin = true;
            }
        }, 100);
    }

    /**
     * Same sequence for the blender bar, using initBlender.
     */
    public void setSeekBlenderBarProgress(int progress) {
        initBlender = false;
        if (null != seekBlenderBar) {
            seekBlenderBar.setProgress(progress);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initBlender = true;
            }
        }, 100);


    }

    /**
     * Same sequence for the padding bar, using initPadding.
     */
    public void setSeekPaddingInProgress(int progress) {
        initPadding = false;
        if (null != seekPaddingBar) {
            seekPaddingBar.setProgress(progress);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initPadding = true;
            }
        }, 100);
    }
}

/*
 * A SeekBar that, on every draw, reports to an OnIndicatorSeekBarChangeListener the current
 * progress together with a pixel offset at which an indicator 50 dp wide sits centred over the 50
 * dp thumb. Start and end of touch tracking are forwarded by an internal platform listener set in
 * initData. The text paint is prepared as white, anti-aliased 12 sp text.
 */
package mobi.alriro.collagequick.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import java.text.DecimalFormat;

@SuppressLint("AppCompatCustomView")
public class TextThumbSeekBar extends SeekBar {

    private Paint mPaint;
    private int mThumbWidth;
    private int mIndicatorWidth;
    private OnIndicatorSeekBarChangeListener mIndicatorSeekBarChangeListener;
    private boolean isShow = true;
    private DecimalFormat decimalFormat;

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
        initData();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    {
        // Instance initializer: runs after the SeekBar constructor and before the constructor
        // bodies, so getResources already works for the dp conversion.
        mThumbWidth = dp2px(50);
        mIndicatorWidth = dp2px(50);
    }

    private void initData() {
        mPaint = new TextPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(sp2px(12));
        decimalFormat = new DecimalFormat("#.#");
        // This platform listener is the forwarder; passing another platform listener to the
        // inherited setOnSeekBarChangeListener replaces it, and start and stop then no longer
        // reach the indicator listener. Progress changes are reported from onDraw instead.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != mIndicatorSeekBarChangeListener) {
                    mIndicatorSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != mIndicatorSeekBarChangeListener) {
                    mIndicatorSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    private int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float f = (float)getProgress() / getMax();
        if (null != mIndicatorSeekBarChangeListener) {
            // Places the indicator's left edge so its centre follows the thumb's centre; with
            // equal widths the middle term is 0. Example: width 1000 px, thumb 150 px, progress 50
            // of 100 gives 500 - 0 - 75 = 425, centre 500; full progress gives 850, so the
            // indicator ends at the right edge.
            float offset = (float) getWidth() * f - (mIndicatorWidth-mThumbWidth)/2f - mThumbWidth * f;
            mIndicatorSeekBarChangeListener.onProgressChanged(this,getProgress(),offset);
        }
    }

    /**
     * An overload, not an override: it keeps the internal platform listener and only sets the
     * indicator listener.
     */
    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener seekBarChangeListener) {
        mIndicatorSeekBarChangeListener = seekBarChangeListener;
    }

    public interface OnIndicatorSeekBarChangeListener {

        void onProgressChanged(SeekBar seekBar, int progress, float offset);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public void showProgressText(boolean isShow) {
        this.isShow = isShow;
    }
}

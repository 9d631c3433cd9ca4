/*
 * Picks a colour from controls stacked under a done button: PickerView, 240 dp tall, and an alpha
 * SeekBar hidden until setShowAlphaPanel(true). The hsv array and alpha field are the shared
 * state. PickerView's touches write hue, saturation and value, and the bar writes alpha. Both then
 * go through notifyColor, which redraws and reports Color.HSVToColor(alpha, hsv), while setColor
 * writes the same state without reporting.
 */
package mobi.alriro.systextlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A colour picker panel: a saturation/brightness square, a hue strip under it, an alpha bar (shown
 * with setShowAlphaPanel) and a done button. Every change is reported through onColorChanged; the
 * done button calls done.
 */
public class ColorPickerPanelView extends LinearLayout {

    public interface ColorPickerPanelViewListener {
        void onColorChanged(int color);

        void done();
    }

    /**
     * Hue 0, saturation 0 and value 1 make the picker start on opaque white.
     */
    private final float[] hsv = {0, 0, 1};
    private int alpha = 255;
    private ColorPickerPanelViewListener listener;
    private final SeekBar alphaBar;
    private final PickerView pickerView;

    public ColorPickerPanelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xff222222);
        // Being clickable, the panel takes the touches that land on its background, so they don't
        // reach views behind it.
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);

        TextView done = new TextView(context);
        done.setText(android.R.string.ok);
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.END);
        done.setPadding(pad, pad, pad, pad);
        done.setOnClickListener(v -> {
            if (listener != null) {
                listener.done();
            }
        });
        addView(done, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pickerView = new PickerView(context);
        addView(pickerView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (240 * density)));

        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setProgress(alpha);
        alphaBar.setVisibility(GONE);
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setColor's setProgress call arrives here with fromUser false, which keeps
                // setColor from reporting a change.
                if (fromUser) {
                    alpha = progress;
                    notifyColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(alphaBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPanelViewListener(ColorPickerPanelViewListener listener) {
        this.listener = listener;
    }

    public void setShowAlphaPanel(boolean show) {
        alphaBar.setVisibility(show ? VISIBLE : GONE);
    }

    /** Starts the picker at this colour; nothing is reported. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        alphaBar.setProgress(alpha);
        pickerView.invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void notifyColor() {
        pickerView.invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    /** Draws the square (saturation across, brightness down) and the hue strip, and takes touches on both. */
    private class PickerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PickerView(Context context) {
            super(context);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setColor(Color.WHITE);
            markPaint.setStrokeWidth(3);
        }

        private float stripTop() {
            // The hue strip fills the bottom 15% of the view; e.g. at 240 dp on a density-2 screen
            // the view is 480 px tall and the strip starts at 408 px.
            return getHeight() * 0.85f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float top = stripTop();
            int hueColor = Color.HSVToColor(new float[]{hsv[0], 1, 1});
            // A gradient from white to the pure hue across, then one from transparent to black
            // down on top of it, gives saturation left to right and brightness top to bottom; the
            // square stops 8 px above the strip.
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, top - 8, paint);
            paint.setShader(new LinearGradient(0, 0, 0, top - 8, 0x00000000, 0xff000000, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, top - 8, paint);
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                // Seven stops at 0, 60, ... 360 degrees make the strip run from red back to red.
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1, 1});
            }
            paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, w, getHeight(), paint);
            paint.setShader(null);
            // The marker for saturation s and value v sits at (s*w, (1-v)*(top-8)); e.g. s 0.5 and
            // v 1 on a 400 px wide view put it at (200, 0).
            canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * (top - 8), 12, markPaint);
            float hx = hsv[0] / 360f * w;
            canvas.drawRect(hx - 4, top, hx + 4, getHeight(), markPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // x is clamped to the view's width; the Math.max(1, ...) below keeps the divisions
            // defined before the view has a size.
            float x = Math.max(0, Math.min(event.getX(), getWidth()));
            float y = event.getY();
            float top = stripTop();
            if (y >= top) {
                // A touch on or below the strip's top sets the hue; e.g. x 400 of 400 gives 360,
                // which is capped to 359.9 to stay under the end of the hue range.
                hsv[0] = Math.min(359.9f, x / Math.max(1, getWidth()) * 360f);
            } else {
                hsv[1] = x / Math.max(1, getWidth());
                // Value falls from 1 at the top to 0 at the square's bottom edge; a touch in the 8
                // px gap above the strip also gives 0.
                hsv[2] = 1 - Math.max(0, Math.min(y, top - 8)) / Math.max(1, top - 8);
            }
            notifyColor();
            // Taking the DOWN event makes the following moves of the same gesture come here, and
            // every one of them is reported.
            return true;
        }
    }
}

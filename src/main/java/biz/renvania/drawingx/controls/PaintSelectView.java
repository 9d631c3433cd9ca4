/*
 * Builds a control panel that holds the horizontal paint-preset list, the back, clear and done
 * buttons, a color slider and a size slider, and reports every choice through one ViewListener.
 * Color progress 0..360 maps onto five evenly spaced stops (white, black, red, green, blue) and is
 * blended linearly between neighbouring stops. Size progress 0..100 is reported as a pen size of
 * at least 1. Choosing a preset shows or hides the color slider by the preset's index. Two private
 * drawables paint the gradient track and the round thumb of the color slider.
 */
package biz.renvania.drawingx.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.drawingx.R;

import util.DensityUtils;

import drawing.preset.PaintManager;
import drawing.preset.PaintRes;

public class PaintSelectView extends FrameLayout {
    /**
     * Label for the current size, filled by setSizeLabel; it is null when the layout lacks
     * paint_text_size.
     */
    private TextView sizeText;

    /**
     * Restores the default spacing of 27dp below and 2dp above.
     */
    public void resetSpacing() {
        setSpacing(27, 2);
    }

    /**
     * Also prunes unused presets and refreshes the list before it resizes the spacers.
     * bottom_space and top_space must carry LinearLayout params, or the casts throw
     * ClassCastException.
     */
    public void setSpacing(float bottom, float top) {
        // The color bar stays referenced, so updateColorBarVisibility keeps working after this call.
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        PaintManager.getInstance(getContext()).removeUnused();
        // Removing presets changes the count and the position-to-preset mapping, so the whole list
        // is rebound right away.
        adapter.notifyDataSetChanged();
        {
            View view = findViewById(R.id.bottom_space);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Heights arrive in dp and are stored in pixels. Passing the params back through
            // setLayoutParams makes the view lay out again at the new height.
            layoutParams.height = DensityUtils.dp2px(getContext(), bottom);
            view.setLayoutParams(layoutParams);
        }
        {
            View view = findViewById(R.id.top_space);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(getContext(), top);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Every callback is invoked from a click or slider handler, and each handler skips the call
     * while no listener is set.
     */
    public interface ViewListener {
        void onBack();

        void onClear();

        void onDone();

        void onPaintSelected(PaintRes resource);

        void onColorChanged(int color);

        void onSizeChanged(float size);
    }


    private ViewListener viewListener;
    private PaintSelectAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SeekBar colorSeekBar;
    private SeekBar sizeSeekBar;

    /**
     * Both constructors build the full view tree through initViews.
     */
    public PaintSelectView(Context context) {
        super(context);
        initViews();
    }

    public PaintSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating attaches the layout to this view, so a second call would add another copy of every
     * child.
     */
    public void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the layout's views children of this FrameLayout, so the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.view_drawing_paint_select, this, true);


        adapter = new PaintSelectAdapter(getContext());
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the preset by list position. getIndex below is the preset's own index,
                // which decides the color slider's visibility.
                PaintRes resource = (PaintRes) PaintManager.getInstance(getContext()).getRes(position);
                if (viewListener != null) {
                    viewListener.onPaintSelected(resource);
                    updateColorBarVisibility(resource.getIndex());
                }

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        // A horizontal layout manager turns the preset list into a single scrolling strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onBack();
                }
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onClear();
                }
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewListener != null) {
                    viewListener.onDone();
                }
            }
        });

        findViewById(R.id.select_control_bottom_container)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 拦截点击，避免穿透
                    }
                });

        sizeText = (TextView) findViewById(R.id.paint_text_size);

        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        // The color controls are set up only when the layout contains seekbar_color.
        if (colorSeekBar != null) {
            // These stops must match the array in onProgressChanged, so that the thumb color
            // agrees with the track color under it.
            final int[] colors = new int[]{
                Color.WHITE,
                Color.BLACK,
                Color.RED,
                Color.GREEN,
                Color.BLUE};
            GradientBarDrawable gradientDrawable = new GradientBarDrawable(
                colors,
                DensityUtils.dp2px(getContext(), 8));
            colorSeekBar.setProgressDrawable(gradientDrawable);
            // The thumb is white, 22dp across, with a 4dp white ring.
            CircleThumbDrawable thumb = new CircleThumbDrawable(
                Color.WHITE,
                DensityUtils.dp2px(getContext(), 22),
                DensityUtils.dp2px(getContext(), 4),
                DensityUtils.dp2px(getContext(), 2)
            );
            colorSeekBar.setThumb(thumb);
            // A range of 0..360 sets the slider's resolution. Progress 0 maps to the first stop,
            // white.
            colorSeekBar.setMax(360);
            colorSeekBar.setProgress(0);
            // The initial progress is set before the listener is attached, so it reports nothing.
            colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    final int[] colors = new int[]{
                        Color.WHITE,
                        Color.BLACK,
                        Color.RED,
                        Color.GREEN,
                        Color.BLUE};
                    int max = seekBar.getMax();
                    // Guards the division below in case the maximum is ever 0 or less.
                    if (max <= 0) {
                        max = 360;
                    }
                    // For example, progress 135 of 360 gives t = 0.375 * 4 = 1.5, so idx is 1 and
                    // frac is 0.5, which is halfway between black and red. Progress 360 gives t =
                    // 4, idx is clamped to 3 and frac is 1, which is pure blue.
                    float t = (progress / (float) max) * (colors.length - 1);
                    int idx = (int) Math.floor(t);
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (idx >= colors.length - 1) {
                        idx = colors.length - 2;
                    }
                    float frac = t - idx;
                    int mixed = blendColor(colors[idx], colors[idx + 1], frac);

                    // Tints the thumb with the mixed color, but only while it is still the custom
                    // circle thumb.
                    android.graphics.drawable.Drawable thumb = seekBar.getThumb();
                    if (thumb instanceof CircleThumbDrawable) {
                        ((CircleThumbDrawable) thumb).setColor(mixed);
                    }
                    // fromUser is not checked, so progress set from code also reports a color.
                    if (viewListener != null) {
                        viewListener.onColorChanged(mixed);
                    }
                }

                // Interpolates each ARGB channel linearly with the fraction clamped to 0..1. For
                // example, black and red at 0.5 give red round(127.5) = 128, which is 0xFF800000.
                private int blendColor(int startColor, int endColor, float t) {
                    float fraction = Math.max(0f, Math.min(1f, t));
                    // The & 0xFF removes the sign bits that the arithmetic shift copies in from an
                    // opaque alpha.
                    int a1 = (startColor >> 24) & 0xFF;
                    int r1 = (startColor >> 16) & 0xFF;
                    int g1 = (startColor >> 8) & 0xFF;
                    int b1 = startColor & 0xFF;
                    int a2 = (endColor >> 24) & 0xFF;
                    int r2 = (endColor >> 16) & 0xFF;
                    int g2 = (endColor >> 8) & 0xFF;
                    int b2 = endColor & 0xFF;
                    int a = Math.round(a1 + (a2 - a1) * fraction);
                    int rr = Math.round(r1 + (r2 - r1) * fraction);
                    int gg = Math.round(g1 + (g2 - g1) * fraction);
                    int bb = Math.round(b1 + (b2 - b1) * fraction);
                    // An alpha of 255 shifted to the top byte gives a negative int, which is the
                    // usual Android color encoding.
                    return (a << 24) | (rr << 16) | (gg << 8) | (bb);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        if (sizeSeekBar != null) {
            // The size range is 0..100 with a default of 20. The label is filled now because the
            // listener is not yet attached to do it.
            sizeSeekBar.setMax(100);
            int defProgress = 20;
            sizeSeekBar.setProgress(defProgress);
            setSizeLabel(sizeSeekBar.getProgress());
            sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 is reported as size 1, the same clamp that setSizeLabel applies
                    // to the label.
                    float size = Math.max(1, progress);
                    setSizeLabel(progress);

                    if (viewListener != null) {
                        viewListener.onSizeChanged(size);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }

    /**
     * Shows the progress clamped to at least 1, so the label matches the size sent to the
     * listener.
     */
    private void setSizeLabel(int progress) {
        int px = Math.max(1, progress);
        if (sizeText != null) {
            sizeText.setText("" + px);
        }
    }

    /**
     * Preset indices 9 and 10 hide the color slider with GONE, which also frees its space. Every
     * other index, -1 included, shows it.
     */
    private void updateColorBarVisibility(int paintIndex) {
        if (colorSeekBar == null) {
            return;
        }
        if (paintIndex == 9 || paintIndex == 10) {
            colorSeekBar.setVisibility(View.GONE);
        } else if (paintIndex == -1) {
            colorSeekBar.setVisibility(View.VISIBLE);
        } else {
            colorSeekBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rounds to a whole progress value, so 12.6 becomes 13. When the value changes, the slider's
     * listener runs and onSizeChanged fires as well. The SeekBar clamps to 0..100, so
     * setPenSize(150) shows the label 150 while the bar sits at 100.
     */
    public void setPenSize(float size) {
        int progress = Math.round(size);
        if (sizeSeekBar != null) {
            sizeSeekBar.setProgress(progress);
        }
        setSizeLabel(progress);
    }

    /**
     * Passing null stops all callbacks, since every handler checks for null.
     */
    public void setViewListener(ViewListener viewLisener) {
        this.viewListener = viewLisener;
    }

    /**
     * Fills the bounds as a rounded rectangle with a horizontal gradient. A null positions array
     * spaces the stops evenly.
     */
    private class GradientBarDrawable extends android.graphics.drawable.Drawable {
        private final android.graphics.Paint paint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] colors;
        private final float radius;
        private LinearGradient gradient;

        GradientBarDrawable(int[] colors, float radius) {
            // A null array falls back to black-to-white. Any other array is cloned, so later
            // changes by the caller do not affect the track.
            this.colors = colors == null ? new int[]{Color.BLACK, Color.WHITE} : colors.clone();
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws with the shader set in onBoundsChange. Until bounds are set, the paint has no
            // shader.
            android.graphics.Rect b = getBounds();
            android.graphics.RectF r = new android.graphics.RectF(b.left, b.top, b.right, b.bottom);
            canvas.drawRoundRect(r, radius, radius, paint);
        }

        @Override
        protected void onBoundsChange(android.graphics.Rect bounds) {
            super.onBoundsChange(bounds);
            // The gradient is rebuilt on every bounds change so that it spans the current width.
            // CLAMP repeats the end colors beyond the edges.
            gradient = new LinearGradient(
                bounds.left,
                bounds.centerY(),
                bounds.right,
                bounds.centerY(),
                colors,
                null,
                Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT, because the rounded corners leave transparent pixels.
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws a circular thumb filled with the current color inside a white ring. Its intrinsic size
     * lets the SeekBar size and place it.
     */
    private class CircleThumbDrawable extends android.graphics.drawable.Drawable {
        private final android.graphics.Paint fillPaint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        private final android.graphics.Paint strokePaint = new android.graphics.Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;
        private final float radius;
        private final float strokeWidth;
        private final float shadowRadius;

        private int color;

        CircleThumbDrawable(int color, int sizePx, int strokePx, int shadowPx) {
            this.color = color;
            this.size = sizePx;
            this.radius = sizePx * 0.5f;
            // The ring is kept at least 1px wide even when the dp conversion rounds to 0.
            this.strokeWidth = Math.max(1, strokePx);
            this.shadowRadius = shadowPx;
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(this.color);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(this.strokeWidth);
            strokePaint.setColor(Color.WHITE);
        }

        public void setColor(int newColor) {
            this.color = newColor;
            fillPaint.setColor(this.color);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            android.graphics.Rect b = getBounds();
            // For example, a 44px size with an 8px stroke gives a ring radius of 18, covering 14
            // to 22, and a fill radius of 14, centred in the bounds.
            float cx = b.left + b.width() * 0.5f;
            float cy = b.top + b.height() * 0.5f;
            // 让描边完全位于圆内部
            float r = radius - strokeWidth * 0.5f;
            // 填充只到描边内沿
            canvas.drawCircle(cx, cy, r - strokeWidth * 0.5f, fillPaint);
            canvas.drawCircle(cx, cy, r, strokePaint);
        }

        @Override
        protected void onBoundsChange(android.graphics.Rect bounds) {
            super.onBoundsChange(bounds);
        }


        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }

        /**
         * Width and height both return the configured size, so the thumb is square.
         */
        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }
    }
}

/*
 * A panel for editing a border: width from a seek bar, colour from a colour gallery or a popup
 * colour picker, texture from a texture gallery, one of four draw styles, and a shadow toggle.
 * initView inflates the layout and wires the style buttons, shadow checkbox and picker buttons.
 * iniListeners must be called separately to wire the galleries and seek bar. Changes go to the one
 * BorderSeekBarListener when one is set. The colour and texture galleries share one visible
 * pointer: choosing from one shows its pointer and hides the other's.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.ColorRes;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.textview.BgTextureAdapter;
import mobi.alriro.lib.instatextview.textview.TextureGalleryView;
import mobi.alriro.lib.sysbackground.widget.colorgallery.TextColorGalleryView;
import mobi.alriro.systextlib.view.ColorPickerPanelView;

public class SpaceBorderView extends FrameLayout {
    private SeekBar seekBar;
    private int currentBgColor = Color.WHITE;
    private boolean shadowEnabled = false;
    /**
     * Style codes match the buttons bound in initView: 0 solid, 1 dashed, 2 dotted, 3 down shadow.
     */
    private int borderDrawStyle = 0;
    private ImageView btnStyleSolid;
    private ImageView btnStyleDashed;
    private ImageView btnStyleDotted;
    private ImageView btnStyleDownShadow;
    private ImageView checkboxEnableShadow;
    private TextView tvShadowDesc;

    /**
     * Starts false and is only set true by the delayed task in setSeekProgress, so seek-bar drags
     * are not reported until setSeekProgress has run at least once and 100 ms have passed.
     */
    private boolean reportWidth;
    /**
     * -1 means nothing is selected; setSelectPos stores these and treats a texture position of -1
     * as "colour gallery owns the pointer".
     */
    private int selectedColorPos = -1;
    private int selectedTexturePos = -1;
    private BorderSeekBarListener listener;
    private TextureGalleryView bgTexture;
    private TextColorGalleryView bgColor;
    private ImageView btnTextureGalleryPick;
    private ImageView btnSetBitmapDecorate;
    private ColorPickerPanelView colorPickerPanelView;
    /**
     * Optional outside container for the colour picker; when null the picker is added inside this
     * view.
     */
    private FrameLayout colorPopLayout;

    private View.OnClickListener textureGalleryPickListener;
    private View.OnClickListener bitmapDecorateClickListener;

    public SpaceBorderView(Context context) {
        this(context, null);
    }

    public SpaceBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpaceBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Used by the popup picker. It does the same work as the colour gallery's listener: it stores
     * the colour, moves the pointer to the colour gallery and wraps the colour in a ColorRes for
     * the listener.
     */
    private void applyBgColor(int color) {
        currentBgColor = color;
        bgTexture.setPointerVisibility(INVISIBLE);
        bgColor.setPointerVisibility(VISIBLE);
        if (listener != null) {
            ColorRes res = new ColorRes();
            res.setColor(color);
            listener.onBorderColor(res);
        }
    }

    /**
     * For 0 to 3 exactly one button is selected; any other value is still stored but leaves every
     * button deselected.
     */
    private void applyStyleButtonState(int style) {
        borderDrawStyle = style;
        setButtonSelected(btnStyleSolid, style == 0);
        setButtonSelected(btnStyleDashed, style == 1);
        setButtonSelected(btnStyleDotted, style == 2);
        setButtonSelected(btnStyleDownShadow, style == 3);
    }

    /**
     * A click both updates the buttons and notifies the listener, while setBorderDrawStyle only
     * updates the buttons.
     */
    private void bindStyleButton(ImageView button, int style) {
        button.setOnClickListener(v -> {
            applyStyleButtonState(style);
            if (listener != null) {
                listener.onBorderDrawStyle(style);
            }
        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_space_border, this, true);
        bgColor = findViewById(R.id.text_color_gallery);
        bgColor.setFocusable(true);
        bgColor.setPointerState(false);
        ImageView btnBgColorPick = findViewById(R.id.btn_bg_color_pick);
        // The colour-pick button is looked up with a null guard, so a layout without it still
        // inflates, unlike the other lookups.
        if (btnBgColorPick != null) {
            btnBgColorPick.setOnClickListener(v -> openBgColorPicker());
        }
        bgTexture = findViewById(R.id.text_texture_gallery);
        btnTextureGalleryPick = findViewById(R.id.btn_texture_gallery_pick);
        btnSetBitmapDecorate = findViewById(R.id.btn_set_bitmap_decorate);
        BgTextureAdapter bgTextureAdapter = new BgTextureAdapter(getContext());
        bgTexture.setAdapter(bgTextureAdapter);
        bgTexture.setPointerState(false);
        bgColor.setPointerVisibility(VISIBLE);
        bgTexture.setPointerVisibility(INVISIBLE);
        btnTextureGalleryPick.setOnClickListener(v -> {
            if (textureGalleryPickListener != null) {
                textureGalleryPickListener.onClick(v);
            }
        });
        btnSetBitmapDecorate.setOnClickListener(v -> {
            if (bitmapDecorateClickListener != null) {
                bitmapDecorateClickListener.onClick(v);
            }
        });
        seekBar = findViewById(R.id.seek_bar);
        btnStyleSolid = findViewById(R.id.btn_style_solid);
        btnStyleDashed = findViewById(R.id.btn_style_dashed);
        btnStyleDotted = findViewById(R.id.btn_style_dotted);
        btnStyleDownShadow = findViewById(R.id.btn_style_down_shadow);
        checkboxEnableShadow = findViewById(R.id.checkbox_enable_shadow);
        tvShadowDesc = findViewById(R.id.tv_shadow_desc);
        // Runs after tvShadowDesc is found, so the label starts white to match shadowEnabled being
        // false.
        updateShadowDescriptionColor();

        bindStyleButton(btnStyleSolid, 0);
        bindStyleButton(btnStyleDashed, 1);
        bindStyleButton(btnStyleDotted, 2);
        bindStyleButton(btnStyleDownShadow, 3);

        // Local state flips first so the checkbox, label colour and listener all see the same new
        // value.
        checkboxEnableShadow.setOnClickListener(v -> {
            shadowEnabled = !shadowEnabled;
            checkboxEnableShadow.setSelected(shadowEnabled);
            updateShadowDescriptionColor();
            if (listener != null) {
                listener.onBorderEnableShadow(shadowEnabled);
            }
        });
    }

    private void openBgColorPicker() {
        // Any earlier panel is removed first, from colorPopLayout when set or else from this view,
        // so at most one picker is shown.
        if (colorPickerPanelView != null) {
            if (colorPopLayout != null) {
                colorPopLayout.removeView(colorPickerPanelView);
            } else {
                removeView(colorPickerPanelView);
            }
            colorPickerPanelView = null;
        }

        ColorPickerPanelView panelView = new ColorPickerPanelView(getContext());
        this.colorPickerPanelView = panelView;
        panelView.setPanelViewListener(new ColorPickerPanelView.ColorPickerPanelViewListener() {
            @Override
            public void onColorChanged(int color) {
                applyBgColor(color);
            }

            @Override
            public void done() {
                // The identity check stops a stale panel's done call, made after the picker was
                // reopened, from removing the newer panel.
                if (colorPickerPanelView == panelView) {
                    if (colorPopLayout != null) {
                        colorPopLayout.removeView(panelView);
                        // The outside container is hidden again, since openBgColorPicker made it
                        // visible.
                        colorPopLayout.setVisibility(GONE);
                    } else {
                        removeView(panelView);
                    }
                    colorPickerPanelView = null;
                }
            }
        });

        if (colorPopLayout != null) {
            colorPopLayout.setVisibility(VISIBLE);
            colorPopLayout.addView(panelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            addView(panelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Raises the panel above the inflated content of whichever FrameLayout now holds it.
        panelView.bringToFront();
        // Posted so the starting colour is set after the panel has been added and the UI thread
        // has moved on.
        panelView.post(() -> panelView.setColor(currentBgColor));
    }

    private void setButtonSelected(ImageView btn, boolean selected) {
        btn.setSelected(selected);
        // Unselected buttons are dimmed to 0.65 alpha rather than hidden.
        btn.setAlpha(selected ? 1.0f : 0.65f);
    }

    private void updateShadowDescriptionColor() {
        if (tvShadowDesc == null) {
            return;
        }
        tvShadowDesc.setTextColor(ContextCompat.getColor(getContext(),
                shadowEnabled ? R.color.select_featured : R.color.white));
    }


    public int getBorderDrawStyle() {
        return borderDrawStyle;
    }

    public int getCurrentBgColor() {
        return currentBgColor;
    }

    public int getSelectedColorPos() {
        return selectedColorPos;
    }

    public int getSelectedTexturePos() {
        return selectedTexturePos;
    }

    /**
     * Makes the gallery sizing in onSizeChanged run only on the first size change.
     */
    private boolean isCreated = false;

    public void iniListeners() {
        // The pointer moves to the texture gallery only when a listener is set, so with no
        // listener a texture pick changes nothing visible here.
        bgTexture.setOnChangedListener((res, position) -> {

            if (listener != null) {
                bgTexture.setPointerVisibility(VISIBLE);
                bgColor.setPointerVisibility(INVISIBLE);

                listener.onBorderTexture(res);
            }


        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only report progress while the user is dragging
            boolean isSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both flags are needed: isSeek limits reports to touch drags, and reportWidth
                // drops the change fired by setSeekProgress.
                if (isSeek && reportWidth && listener != null) {
                    listener.onBorderWidthProgress(progress);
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

        // Unlike the texture listener, this stores currentBgColor even when no listener is set, so
        // a later picker opens on that colour.
        bgColor.setListener(color -> {
            currentBgColor = color;
            if (listener != null) {
                bgTexture.setPointerVisibility(INVISIBLE);
                bgColor.setPointerVisibility(VISIBLE);
                ColorRes colorRes = new ColorRes();
                colorRes.setColor(color);
                listener.onBorderColor(colorRes);
            }
        });


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The texture gallery gets zero width and weight 1, so it takes what space is left. The
        // colour gallery asks for the full width w with weight 48. Both are 40 dp tall, which is
        // 80 px at a density of 2.
        if (!isCreated) {
            int height = DensityUtils.dpToPx(getContext(), 40.0f);
            LinearLayout.LayoutParams paramsBgColor = new LinearLayout.LayoutParams(w, height, 48f);

            bgColor.setLayoutParams(paramsBgColor);
            bgColor.setGalleryItemSize(26, 36, 0, true, true);
            LinearLayout.LayoutParams paramsBgTextureGallery = new LinearLayout.LayoutParams(0,
                    height, 1f);
            bgTexture.setLayoutParams(paramsBgTextureGallery);
            bgTexture.setGalleryItemSize(34, 34, 0, true);

            isCreated = true;
        }
    }

    public void setSelectPos(int colorPos, int texturePos) {
        // Stores both positions and moves the pointers without notifying the listener. The colour
        // gallery is always pointed at colorPos. texturePos decides which gallery shows its
        // pointer: -1 picks the colour gallery, for example (5, -1), and any other value picks the
        // texture gallery, for example (5, 2).
        selectedColorPos = colorPos;
        selectedTexturePos = texturePos;
        bgColor.setPointTo(selectedColorPos);
        if (selectedTexturePos == -1) {
            bgColor.setPointerVisibility(VISIBLE);
            bgTexture.setPointerVisibility(INVISIBLE);
        } else {
            bgTexture.setPointTo(selectedTexturePos);
            bgColor.setPointerVisibility(INVISIBLE);
            bgTexture.setPointerVisibility(VISIBLE);
        }
    }

    public void setSeekProgress(int progress) {
        seekBar.setVisibility(VISIBLE);
        // Suppress width callbacks while the progress is set programmatically
        reportWidth = false;
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }

        // Reporting comes back 100 ms later, so a drag that starts within that window is also
        // dropped.
        postDelayed(() -> reportWidth = true, 100);
    }


    /**
     * Holds one listener, replaced by each call; passing null stops all callbacks.
     */
    public void setListener(BorderSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before the picker opens for the picker to appear in this container instead of
     * inside this view.
     */
    public void setColorPopLayout(FrameLayout colorPopLayout) {
        this.colorPopLayout = colorPopLayout;
    }

    /**
     * Changes only the button state; no onBorderDrawStyle callback is fired.
     */
    public void setBorderDrawStyle(int style) {
        applyStyleButtonState(style);
    }

    /**
     * Sets the state without calling onBorderEnableShadow, unlike a click on the checkbox.
     */
    public void setEnableShadow(boolean enabled) {
        shadowEnabled = enabled;
        if (checkboxEnableShadow != null) {
            checkboxEnableShadow.setSelected(enabled);
        }
        updateShadowDescriptionColor();
    }

    public boolean isEnableShadow() {
        return shadowEnabled;
    }

    /**
     * Called from the texture-pick button's click; while this is null the click does nothing.
     */
    public void setOnTextureGalleryPickListener(View.OnClickListener listener) {
        this.textureGalleryPickListener = listener;
    }

    /**
     * Called from the decorate button's click; while this is null the click does nothing.
     */
    public void setOnBitmapDecorateClickListener(View.OnClickListener listener) {
        this.bitmapDecorateClickListener = listener;
    }

    public void setBitmapDecorateButtonVisible(boolean visible) {
        if (btnSetBitmapDecorate != null) {
            // Hidden with GONE, so the button also gives up its layout space.
            btnSetBitmapDecorate.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Receives every border change made in this panel; each method fires only while a listener is
     * set.
     */
    public interface BorderSeekBarListener {
        /**
         * Receives the seek bar's int progress widened to float, only for drags that meet both
         * checks in onProgressChanged.
         */
        void onBorderWidthProgress(float progress);

        void onBorderColor(ColorRes color);

        void onBorderDrawStyle(int style);

        void onBorderTexture(TextureRes res);

        void onBorderEnableShadow(boolean shadowEnabled);
    }
}

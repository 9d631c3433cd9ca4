/*
 * Builds the horizontally scrolling editor toolbar. The constructor inflates
 * R.layout.view_bottom_bar into this frame, looks up each tool button and wires it to report a
 * BottomBarBtns value to the single BottomBarListener; most buttons do nothing while no listener
 * is set. The mode flags passed in hide buttons and choose the button count that sizes the bar, so
 * they must be stored before iniView runs. The add button either opens a media picker for a
 * result, or toggles its icon and shows an AddPhotoView popup anchored to it. A static flag makes
 * only the first bar in the process play a short hint scroll.
 */
package mobi.alriro.collagequick.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.XPopup;

import util.UnlockChecker;
import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class BottomBarView extends FrameLayout {
    private static final int barWidthDp = 480;
    public  static boolean ShadowSelected;
    private HorizontalScrollView bottomScroll;
    private Activity activity;
    private View layoutBtn;
    private View ratioBtn;
    private View blurBtn;
    private View borderBtn;
    private View filterBtn;
    private View effectBtn;
    private View stickerBtn;
    private View fontBtn;
    private View addBtn;
    private View drawBtn;
    private View mosaicBtn;
    private View spaceBorderBtn;
    private BasePopupView basePopupView;

    private BottomBarListener bottomBarListener;
    /**
     * Static, so it is shared by every instance: once the first bar clears it, later bars skip the
     * hint scroll for the rest of the process.
     */
    private static boolean isScroll = true;
    private ImageView blurImage;
    private ImageView btn_add_image;
    private View clipBtn;
    private View animBtn;
    private View musicBtn;
    private View gardenBtn;
    private View frameBtn;
    private View timeBtn;
    private View svgImportBtn;
    /**
     * Defaults to false, so the add button ignores clicks until setCanClick(true) is called; no
     * other button checks it.
     */
    private boolean canClick;

    public BottomBarView(Activity context) {
        super(context);
        this.activity = context;
        iniView();
    }

    /**
     * Copies the mode flags before iniView, since iniView reads isMagazineMode and isScratchMode
     * to hide buttons and size the bar; the one-argument constructor leaves all three false.
     */
    public BottomBarView(Activity context, boolean isSingleEditMode, boolean isMagazineMode, boolean isScratchMode) {
        super(context);
        this.activity = context;
        this.isSingleEditMode = isSingleEditMode;
        this.isMagazineMode = isMagazineMode;
        this.isScratchMode = isScratchMode;
        iniView();
    }

    private boolean isSingleEditMode;
    private boolean isMagazineMode;
    private boolean isScratchMode;

    private static final String BLENDER_RED_DOT_KEY = "new_blender_red_dot";
    private static final int BLENDER_RED_DOT_CODE = 1;

    private static final String FRAME_RED_DOT_KEY = "new_frame_red_dot";
    private static final int FRAME_RED_DOT_CODE = 3;

    private static final String STICKER_RED_DOT_KEY = "new_sticker_red_dot";
    private static final int STICKER_RED_DOT_CODE = 18;

    public static final String BG_RED_DOT_KEY = "new_bg_red_dot";
    public static final int BG_RED_DOT_CODE = 30;

    private static final String BORDER_RED_DOT_KEY = "new_border_red_dot";
    private static final int BORDER_RED_DOT_CODE = 1;

    private static final String EFFECT_RED_DOT_KEY = "new_effect_red_dot";
    private static final int EFFECT_RED_DOT_CODE = 1;

    private static final String DRAW_RED_DOT_KEY = "new_draw_red_dot";
    private static final int DRAW_RED_DOT_CODE = 1;

    /**
     * The mosaic red dot stays visible until the value stored under this key equals
     * MOSAIC_RED_DOT_CODE; the first mosaic click with a listener set writes it.
     */
    private static final String MOSAIC_RED_DOT_KEY = "new_mosaic_red_dot";
    private static final int MOSAIC_RED_DOT_CODE = 1;

    private AddPhotoView.OnMultipleStartClickListener multipleStartListener;

    /**
     * Used by the blur button, so a plain click is reported as BLUR, the same value its long click
     * passes.
     */
    private View.OnClickListener bgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.BLUR);

        }
    };

    public void setShadowImage(boolean canShadow) {
    }

    public void hideShadowButton() {
    }

    private void iniView() {
        // Inflated with attachToRoot true, so the layout's views become children of this frame and
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar, this, true);
        // Hides the mosaic red dot at startup if an earlier mosaic click already stored the code.
        if (UnlockChecker.readInt(getContext(), "Tag", MOSAIC_RED_DOT_KEY) == MOSAIC_RED_DOT_CODE) {
            findViewById(R.id.mosaic_red_dot).setVisibility(GONE);
        }
        bottomScroll = findViewById(R.id.bottom_bar_scroll);

        // Each id must resolve to a TextView in the inflated layout; a missing id gives null and
        // setTypeface would throw.
        setTypeface(findViewById(R.id.tv_layout));
        setTypeface(findViewById(R.id.tv_filter));
        setTypeface(findViewById(R.id.tv_effect));
        setTypeface(findViewById(R.id.tv_sticker));
        setTypeface(findViewById(R.id.tv_text));
        setTypeface(findViewById(R.id.tv_background));
        setTypeface(findViewById(R.id.tv_add));
        setTypeface(findViewById(R.id.tv_frame));
        setTypeface(findViewById(R.id.tv_margin));
        setTypeface(findViewById(R.id.tv_time));
        setTypeface(findViewById(R.id.tv_clip));
        setTypeface(findViewById(R.id.tv_anim));
        setTypeface(findViewById(R.id.tv_music));
        setTypeface(findViewById(R.id.tv_ratio));
        setTypeface(findViewById(R.id.tv_garden));
        setTypeface(findViewById(R.id.tv_space_border));
        setTypeface(findViewById(R.id.tv_main_drawing));

        layoutBtn = findViewById(R.id.btn_layout);
        layoutBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.LAYOUT);
        });

        ratioBtn = findViewById(R.id.btn_ratio);
        ratioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onClick(BottomBarBtns.SCALE);
            }
        });


        blurBtn = findViewById(R.id.btn_blur);
        blurBtn.setOnClickListener(bgListener);
        // Returning true consumes the long press, so a plain click is not also delivered for the
        // same touch.
        blurBtn.setOnLongClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onLongClick(view, BottomBarBtns.BLUR);
            return true;
        });
        borderBtn = findViewById(R.id.btn_border);
        borderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null) {
                    bottomBarListener.onClick(BottomBarBtns.BORDER);
                    // The selected state flips on each click only when a listener exists and is
                    // never set from outside, so it tracks whether the button was clicked an odd
                    // or even number of times.
                    borderBtn.setSelected(!borderBtn.isSelected());
                }
            }
        });


        filterBtn = findViewById(R.id.btn_filter);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null) {
                    bottomBarListener.onClick(BottomBarBtns.FLITER);
                    filterBtn.setSelected(!filterBtn.isSelected());

                }
            }
        });
        filterBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onLongClick(view, BottomBarBtns.FLITER);
                return true;
            }
        });
        effectBtn = findViewById(R.id.btn_effect);
        effectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onClick(BottomBarBtns.EFFECT);
            }
        });

        stickerBtn = findViewById(R.id.btn_sticker);
        stickerBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.STICKER);
        });
        stickerBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onLongClick(view, BottomBarBtns.STICKER);
                return true;
            }
        });

        fontBtn = findViewById(R.id.btn_font);
        fontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onClick(BottomBarBtns.FONT);
            }
        });
        fontBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (bottomBarListener != null)
                    bottomBarListener.onLongClick(view, BottomBarBtns.FONT);
                return true;
            }
        });

        addBtn = findViewById(R.id.btn_add);
        btn_add_image = findViewById(R.id.btn_add_image);
        // The tag tracks whether the add button shows its selected image ("1") or not ("0")
        btn_add_image.setTag(0);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canClick) return;
                // Scratch mode opens the media picker instead of the popup; the result with
                // request code 101 goes to the host activity's onActivityResult, not to this view.
                if (isScratchMode) {
                    Intent intent = new Intent(getContext(), MediaManageActivity.class);
                    intent.putExtra("start_activity_key", MediaManageActivity.STICKER_ADD_PHOTO);
                    intent.putExtra("gallery_type_key", MediaManageActivity.STICKER_ADD_PHOTO);
                    activity.startActivityForResult(intent, 101);
                } else {
                    // Tags are set as Integer 0 or 1, so toString gives "0" or "1"; each click
                    // flips the tag and the icon before the popup opens.
                    if (btn_add_image.getTag().toString().equals("0")){
                        btn_add_image.setTag(1);
                        btn_add_image.setImageResource(R.drawable.btn_add_selector);
                    }else {
                        btn_add_image.setTag(0);
                        btn_add_image.setImageResource(R.mipmap.img_add);
                    }

                    // Created once and reused: the edit-mode flag, showMultipleEditMode and
                    // multipleStartListener are read only here, so changing them after the first
                    // add click does not reach the existing popup content.
                    if (photoView == null) {
                        photoView = new AddPhotoView(activity, isSingleEditMode || isMagazineMode, showMultipleEditMode);
                        photoView.setOnMultipleStartClickListener(multipleStartListener);
                    }

                    if (activity instanceof CollageActivityX) {
                        // Refreshed on every open, unlike the values above, so the popup gets the
                        // activity's current getInputSize() value.
                        photoView.setInputSum(((CollageActivityX) activity).getInputSize());
                    }


                    // A new popup is built on every open and replaces basePopupView; it is
                    // anchored to the add icon, offset on Y by 60dp converted to pixels, dismissed
                    // by touching outside, and animated by a TranslationAnimator given 300.
                    basePopupView = new XPopup.Builder(getContext())
                            .dismissOnTouchOutside(Boolean.TRUE)
                            .autoDismiss(true)
                            .customAnimator(new TranslationAnimator(getContext(), 300, photoView))
                            .offsetY(DensityUtils.dp2px(getContext(), 60.0f))
                            .hasShadowBg(false)
                            .navigationBarColor(getContext().getColor(R.color.bg_grid_main_color))
                            .atView(btn_add_image)
                            .asCustom(photoView)
                            .show();

                    // ADD uses the two-argument onClick so the listener receives the popup it may
                    // dismiss.
                    if (bottomBarListener != null)
                        bottomBarListener.onClick(BottomBarBtns.ADD, basePopupView);

                    // Set again on every open so onCloseClick dismisses the popup stored by this
                    // click; both callbacks return the icon and tag to the unselected state.
                    photoView.setOnCloseListener(new AddPhotoView.OnCloseListener() {
                        @Override
                        public void onCloseClick() {
                            btn_add_image.setTag(0);
                            btn_add_image.setImageResource(R.mipmap.img_add);
                            basePopupView.dismiss();
                        }

                        @Override
                        public void onRestoreBtnStyle() {
                            btn_add_image.setTag(0);
                            btn_add_image.setImageResource(R.mipmap.img_add);
                        }
                    });
                }

            }
        });

        blurImage = findViewById(R.id.btn_blur_img);


        frameBtn = findViewById(R.id.btn_frame);
        frameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomBarListener != null) {
                    bottomBarListener.onClick(BottomBarBtns.FRAME);
                    frameBtn.setSelected(!frameBtn.isSelected());
                }
            }
        });

        timeBtn = findViewById(R.id.btn_time);
        timeBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.TIME);
        });

        clipBtn = findViewById(R.id.btn_clip);
        clipBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.CLIP);
        });

        animBtn = findViewById(R.id.btn_anim);
        animBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.ANIMATION);
        });

        musicBtn = findViewById(R.id.btn_music);
        musicBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.MUSIC);
        });

        gardenBtn = findViewById(R.id.btn_garden);
        gardenBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.GARDEN);
        });

        spaceBorderBtn = findViewById(R.id.btn_space_border);
        spaceBorderBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.SPACE_BORDER);
        });

        drawBtn = findViewById(R.id.btn_main_drawing);
        drawBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.DRAW);

        });

        mosaicBtn = findViewById(R.id.btn_main_mosaic);
        mosaicBtn.setOnClickListener(view -> {
            if (bottomBarListener != null) {
                bottomBarListener.onClick(BottomBarBtns.SHAPE_MOSAIC);
                // The red dot is cleared and the code saved only on the first click with a
                // listener set; later clicks find the stored code and skip the write.
                if (UnlockChecker
                        .readInt(getContext(), "Tag", MOSAIC_RED_DOT_KEY) != MOSAIC_RED_DOT_CODE) {
                    UnlockChecker.saveInt(getContext(), "Tag", MOSAIC_RED_DOT_KEY, MOSAIC_RED_DOT_CODE);
                    findViewById(R.id.mosaic_red_dot).setVisibility(GONE);
                }
            }
        });

        svgImportBtn = findViewById(R.id.btn_svg_import);
        svgImportBtn.setOnClickListener(view -> {
            if (bottomBarListener != null)
                bottomBarListener.onClick(BottomBarBtns.SVG_IMPORT);
        });

        // Magazine mode hides five buttons; updateBarWidth accounts for this through its fixed
        // count of 12, not by counting views.
        if (isMagazineMode) {
            findViewById(R.id.btn_layout).setVisibility(GONE);
            findViewById(R.id.btn_border).setVisibility(GONE);
            findViewById(R.id.btn_blur).setVisibility(GONE);
            findViewById(R.id.btn_ratio).setVisibility(GONE);
            findViewById(R.id.btn_space_border).setVisibility(GONE);
        }

        // Runs after clipBtn is assigned, because the width depends on isShowClip.
        updateBarWidth();

        // Only the first bar created scrolls out and back once, hinting that it can be scrolled
        if (isScroll) {
            isScroll = false;
            // post runs the jump later on the UI thread instead of during construction; the bar
            // jumps 70dp to the right, then 1.5 s later smooth-scrolls back to the start.
            post(() -> {
                bottomScroll.scrollTo(DensityUtils.dp2px(getContext(), 70.0f), 0);
            });
            postDelayed(() -> bottomScroll.smoothScrollTo(0, 0), 1500);
        }
    }

    private AddPhotoView photoView;




    private void setTypeface(TextView tv) {
        tv.setTypeface(CollageQuickApplication.MediumFont);
    }

    private void updateBarWidth() {

        View barRoot = findViewById(R.id.bottom_root_layout);

        // Counts are fixed per mode, not measured: 16 normally, 12 in magazine mode, and 14 in
        // scratch mode, which wins if both flags are set; svgImportBtn visibility is not counted.
        int childCount = isMagazineMode ? 12 : 16;
        if (isScratchMode) {
            childCount = 14;
        }

        if (isShowClip()) childCount += 1;

        // Each slot is screen width / 6.3; on a 1080 px screen with 16 buttons plus a visible clip
        // button, 1080 / 6.3 * 17 = 2914.28, truncated to 2914 px.
        int width = (int) (DensityUtils.screenWidth(getContext()) / 6.3f * childCount);
        // New params replace any set in XML, with a fixed width and a height matching the parent;
        // the same width is also set as the minimum.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        barRoot.setMinimumWidth(width);
        barRoot.setLayoutParams(params);
    }



    /**
     * The ADD button calls the two-argument onClick with its popup, all other buttons the
     * one-argument form; onLongClick is sent only by the blur, filter, sticker and font buttons.
     */
    public interface BottomBarListener {


        void onClick(BottomBarBtns btns);

        void onClick(BottomBarBtns btns, BasePopupView local_add_popup);

        void onLongClick(View view, BottomBarBtns btns);
    }

    /**
     * Only one listener is held; a later call replaces it, and null silences every button that
     * checks it.
     */
    public void setBottomBarListener(BottomBarListener bottomBarListener) {
        this.bottomBarListener = bottomBarListener;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShowClip() {
        return clipBtn.getVisibility() == VISIBLE;
    }

    /**
     * Recomputes the width because updateBarWidth adds one slot while the clip button shows.
     */
    public void setClipVisibility(boolean show) {
        clipBtn.setVisibility(show ? VISIBLE : GONE);
        updateBarWidth();
    }

    private boolean showMultipleEditMode;

    /**
     * Read only when the add popup is first created, so it must be set before the first add click.
     */
    public void setOnMultipleStartClickListener(AddPhotoView.OnMultipleStartClickListener listener) {
        multipleStartListener = listener;
    }

    /**
     * Read only when the add popup is first created, like the start listener above.
     */
    public void setShowMultipleEditMode(boolean mode) {
        showMultipleEditMode = mode;
    }

    /**
     * Each button reports one fixed value, e.g. the ratio button sends SCALE and the filter button
     * FLITER.
     */
    public enum BottomBarBtns {
        LAYOUT,
        ADJUST,
        BLUR,
        FLITER,
        FONT,
        SCALE,
        TEMPLATE,
        STICKER,
        SHADOW,
        FRAME,
        ADD,
        BORDER,
        BLENDER,
        EFFECT,
        TIME,
        CLIP,
        ANIMATION,
        MUSIC,
        GARDEN,
        SPACE_BORDER,
        DRAW,
        SHAPE_MOSAIC,
        SVG_IMPORT
    }

    /**
     * Recomputes the width, but updateBarWidth's fixed counts ignore this button, so the result is
     * the same whether it shows or not.
     */
    public void setSvgImportButtonVisible(boolean isSvgImageSelected) {
        if (svgImportBtn != null) {
            svgImportBtn.setVisibility(isSvgImageSelected ? VISIBLE : GONE);
            updateBarWidth();
        }

    }

    /**
     * Unlike updateBarWidth, counts the children that are actually VISIBLE and uses a slot of
     * screen width / 6.9: 10 visible on a 1080 px screen gives 1080 / 6.9 * 10 = 1565.2, so 1565
     * px. A later updateBarWidth call, such as from setClipVisibility, replaces this width.
     */
    public void updateShowBarWidth() {
        ViewGroup barRoot = findViewById(R.id.bottom_root_layout);
        int childCount = 0;
        for (int i = 0; i < barRoot.getChildCount(); i++) {
            if (barRoot.getChildAt(i).getVisibility() == VISIBLE) childCount++;
        }
        int width = (int) (DensityUtils.screenWidth(getContext()) / 6.9f * childCount);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        barRoot.setMinimumWidth(width);
        barRoot.setLayoutParams(params);
    }
}

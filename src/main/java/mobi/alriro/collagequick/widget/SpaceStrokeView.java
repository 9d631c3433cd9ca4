/*
 * A panel view that edits the border of one collage space. iniView inflates the layout, wires the
 * back gesture and builds the width animator. iniStrokeView then reads the space's current
 * ColorBorderDraw, builds a SpaceBorderView preset to those values, works out the seek position
 * for the current width on a background task, and attaches a SpaceBorderListener only after that.
 * The package-private fields space, spaceBorderWidthAnimator, spaceBorderWidth,
 * spaceBorderDrawStyle and spaceBorderEnableShadow are shared with SpaceBorderListener, which
 * reads and writes them.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;

import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.sysbackground.color.SysColors;

public class SpaceStrokeView extends FrameLayout {

    private FrameLayout contentLayout;
    private FrameLayout colorPopLayout;
    private SpaceBorderView itemSpaceBorderView;
    private BaseProjectX baseProjectX;

    private View.OnClickListener bitmapDecorateClickListener;
    private View.OnClickListener textureGalleryPickClickListener;

    private ClickBackListener clickBackListener;

    MySpaceMaterial space;

    /**
     * Vertical drag distance, in pixels, that the back handle must pass during a move before it
     * triggers onBack.
     */
    private int mTouchSlop = 50;

    /**
     * Y of the last ACTION_DOWN; moves are measured from here, so the drag is the total since the
     * finger went down.
     */
    private int mLastMotionY = 0;

    private boolean mBackCalled = false;

    /**
     * Maps a seek position (play time 0–1000 ms) to a border width from 0 to 500.
     */
    ValueAnimator spaceBorderWidthAnimator;
    /**
     * Cached border settings, used when a new border draw must be created and when presetting the
     * panel.
     */
    float spaceBorderWidth = 100;
    int spaceBorderDrawStyle = 0;
    boolean spaceBorderEnableShadow = false;
    /**
     * Created in iniStrokeView, so it posts to the Looper of the thread that calls that method.
     */
    private Handler handler;

    public SpaceStrokeView(Context context) {
        super(context);
        iniView();
    }

    public SpaceStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void dispose() {

    }

    /**
     * Returns the space's ColorBorderDraw, or replaces whatever decoration it has (including null)
     * with a black MyColorBorderDraw built from the cached width, style and shadow.
     */
    final ColorBorderDraw getOrCreateBorderDraw(MySpaceMaterial space) {
        SpaceDrawDecorate decorate = space.getDecorate();
        if (decorate instanceof ColorBorderDraw) {
            return (ColorBorderDraw) decorate;
        } else {
            MyColorBorderDraw colorBorderDraw = new MyColorBorderDraw();
            colorBorderDraw.setBorderColor(Color.BLACK);
            colorBorderDraw.setBorderWidth(spaceBorderWidth);
            colorBorderDraw.setBorderDrawStyle(spaceBorderDrawStyle);
            colorBorderDraw.setEnableShadow(spaceBorderEnableShadow);

            space.setDecorate(colorBorderDraw);
            return colorBorderDraw;
        }
    }


    /**
     * Must follow setColorPopLayout, because colorPopLayout is handed to the new SpaceBorderView
     * here; the cached border values are overwritten only when the space already has a
     * ColorBorderDraw.
     */
    public void iniStrokeView(BaseProjectX baseProjectX, MySpaceMaterial space, DisposeTack disposableTaskRunner) {
        this.baseProjectX = baseProjectX;
        this.space = space;
        handler = new Handler();

        SpaceDrawDecorate decorate = this.space.getDecorate();
        // Colour 0 and a null texture stand for no border, matching how SpaceBorderListener treats
        // colour 0.
        int borderColor = 0;
        String borderTexture = null;

        if (decorate instanceof ColorBorderDraw) {
            ColorBorderDraw colorBorderDraw = (ColorBorderDraw) decorate;
            borderColor = colorBorderDraw.getBorderColor();
            spaceBorderWidth = colorBorderDraw.getBorderWidth();
            borderTexture = colorBorderDraw.getBorderTexture();
            spaceBorderDrawStyle = colorBorderDraw.getBorderDrawStyle();
            spaceBorderEnableShadow = colorBorderDraw.isEnableShadow();
        }


        itemSpaceBorderView = new SpaceBorderView(getContext());
        itemSpaceBorderView.setColorPopLayout(colorPopLayout);
        if (TemplateMaker.isCreateMode) {
            itemSpaceBorderView.setBitmapDecorateButtonVisible(true);
        }
        // The outer listeners are checked at click time, so they may be set before or after this
        // call.
        itemSpaceBorderView.setOnBitmapDecorateClickListener(view -> {
            if (bitmapDecorateClickListener != null) {
                bitmapDecorateClickListener.onClick(view);
            }
        });

        itemSpaceBorderView.setOnTextureGalleryPickListener(view -> {
            if (textureGalleryPickClickListener != null) {
                textureGalleryPickClickListener.onClick(view);
            }
        });

        int selectColorPos = SysColors.getColorPosition(borderColor);
        // String.equals(null) is false, so a space without a border texture keeps -1.
        int selectTexturePos = -1;

        BgTextureManager bgTextureManager = BgTextureManager.getInstance(getContext());
        for (int i = 0; i < bgTextureManager.getCount(); i++) {
            if (bgTextureManager.getRes(i).getName().equals(borderTexture)) {
                selectTexturePos = i;
                break;
            }
        }


        itemSpaceBorderView.setSelectPos(selectColorPos, selectTexturePos);//边框颜色 //边框纹理

        itemSpaceBorderView.setBorderDrawStyle(spaceBorderDrawStyle);
        itemSpaceBorderView.setEnableShadow(spaceBorderEnableShadow);

        contentLayout.addView(itemSpaceBorderView);

        // No SpaceBorderListener is attached until the delayed step below, so the panel is fully
        // preset before any edit is forwarded to the space.
        itemSpaceBorderView.setListener(null);

        // The search steps the shared animator; this is only done while no listener can drive the
        // animator.
        disposableTaskRunner.execute(() -> {
            // For example, with a width of 100 the curve 500·t² first reaches 100 at i = 448,
            // since 447 gives about 99.9 and 448 about 100.35; a width above 500 is never reached
            // and leaves -1.
            float spaceBorderWidth = this.spaceBorderWidth;
            int approximateProgress = -1;

            // find the first animator play time whose value reaches the current border width
            for (int i = 0; i <= 1000; i++) {
                spaceBorderWidthAnimator.setCurrentPlayTime(i);
                float interpolatedValue = (float) spaceBorderWidthAnimator.getAnimatedValue();

                if (interpolatedValue >= spaceBorderWidth) {
                    approximateProgress = i;
                }
                if (approximateProgress != -1) {
                    break;
                }
            }

            final int seekProgress = approximateProgress;
            // View.post moves the seek update onto the UI thread.
            post(() -> {
                itemSpaceBorderView.setSeekProgress(seekProgress);
            });

            // The 100 ms delay queues listener setup after the seek-progress post when both target
            // the same Looper, so setting the progress does not feed back into the space.
            handler.postDelayed(() -> {
                itemSpaceBorderView.iniListeners();
                itemSpaceBorderView.setListener(new SpaceBorderListener(SpaceStrokeView.this, baseProjectX));
            }, 100);
        });

    }
    public void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_space_stroke, this, true);

        contentLayout = (FrameLayout) findViewById(R.id.content_layout);

        findViewById(R.id.ll_back).setVisibility(VISIBLE);

        CollageQuickApplication.setBoldFont((TextView) findViewById(R.id.tv_title));

        // Any vertical drag beyond mTouchSlop or any lift calls onBack. One gesture calls it at
        // most once.
        findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only DOWN, MOVE and UP are handled; any other action returns false.
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) motionEvent.getY();
                        mBackCalled = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int yMove = (int) (motionEvent.getY() - mLastMotionY);
                        // The drag can be in either direction; mBackCalled stops later moves and
                        // the final UP from calling onBack again.
                        if (!mBackCalled && Math.abs(yMove) > mTouchSlop && clickBackListener != null) {
                            mBackCalled = true;
                            clickBackListener.onBack();
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (!mBackCalled && clickBackListener != null) {
                            mBackCalled = true;
                            clickBackListener.onBack();
                        }
                        return true;
                }

                return false;

            }
        });

        // A click listener makes this view clickable, so touches on the panel are consumed and do
        // not reach the views behind it.
        findViewById(R.id.fl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The range 0–500 over 1000 ms with an accelerating curve gives fine width steps at low
        // seek positions and coarse ones near the end.
        spaceBorderWidthAnimator = ValueAnimator.ofFloat(0, 500);
        spaceBorderWidthAnimator.setDuration(1000);
        spaceBorderWidthAnimator.setInterpolator(new AccelerateInterpolator());

    }

    public void setClickBackListener(ClickBackListener clickBackListener) {
        this.clickBackListener = clickBackListener;
    }

    /**
     * Only read by iniStrokeView, so a later change does not reach a panel that is already built.
     */
    public void setColorPopLayout(FrameLayout colorPopLayout) {
        this.colorPopLayout = colorPopLayout;
    }

    public void setOnBitmapDecorateClickListener(View.OnClickListener bitmapDecorateClickListener) {
        this.bitmapDecorateClickListener = bitmapDecorateClickListener;
    }

    public void setOnTextureGalleryPickClickListener(View.OnClickListener textureGalleryPickClickListener) {
        this.textureGalleryPickClickListener = textureGalleryPickClickListener;
    }

    /**
     * Fired by the back handle on a large vertical drag or on lift, at most once per gesture.
     */
    public interface ClickBackListener {
        void onBack();
    }

    /**
     * Refreshes only the cached width, style and shadow, not the panel's controls; if the new
     * space has no ColorBorderDraw, the previous cached values carry over.
     */
    public void setSpace(MySpaceMaterial space) {
        this.space = space;

        SpaceDrawDecorate decorate = this.space.getDecorate();
        if (decorate instanceof ColorBorderDraw) {
            ColorBorderDraw colorBorderDraw = (ColorBorderDraw) decorate;
            spaceBorderWidth = colorBorderDraw.getBorderWidth();
            spaceBorderDrawStyle = colorBorderDraw.getBorderDrawStyle();
            spaceBorderEnableShadow = colorBorderDraw.isEnableShadow();
        }
    }
}

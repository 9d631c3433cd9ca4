/*
 * Stacks a collage view (MergeView) under a sticker overlay (MyStickerCanvasView) and a selection
 * container, all inflated from view_grid, and exposes them as one widget. Most collage calls
 * (puzzle, background, borders, flips, images) are forwarded straight to MergeView. Image and text
 * stickers are built here and handed to the overlay, which reports taps, moves, copies and deletes
 * back through the StickerEventListener callbacks. The callbacks and the add methods share the
 * remembered selected sticker, the remembered text sticker and the layout margin. getResultBitmap
 * has MergeView render the collage and then paints the sticker overlay on top, stretched to the
 * output size.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import util.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import sticker.StickerItemRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.LaceBorderRes;
import mobi.alriro.collagequick.resource.OnLineStickerRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.DoChangeScale;
import mobi.alriro.collagequick.widget.ImageSticker;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.SelectedLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.core.StickerRenderable;
import mobi.alriro.lib.sticker.util.ImageTransformPanel;
import mobi.alriro.lib.sticker.util.StickerEventListener;
import mobi.alriro.lib.sticker.view.MyStickerCanvasView;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

import mobi.alriro.lib.collage.create.LayoutPuzzle;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.utils.ScaleConfig;

/**
 * Registered as the overlay's listener in iniView, so overlay touch events arrive in
 * noStickerSelected, stickerSelected, onDoubleClicked, editButtonClicked, onMoveSticker and
 * onCopyClicked.
 */
public class DisplayCollageView extends FrameLayout implements StickerEventListener {
    /**
     * Cleared in onSizeChanged, and only once a puzzle has been set.
     */
    private boolean isCreate = true;
    private boolean isCreatePadding = true;
    private DoChangeScale doChangeScale;
    private MergeView mergeView;
    /**
     * Created with the view, so posted runnables run on that thread's looper after the current
     * call returns.
     */
    private Handler handler = new Handler();
    private MyStickerCanvasView surfaceView;
    public int selectScaleBtnNum = 0;
    private boolean isFirstOpen=true;
    private Context context;
    /**
     * Last image or text sticker added through this class; editButtonClicked and
     * unSelectStickerView set it back to null.
     */
    private Sticker seletedSticker;
    private ImageTransformPanel panel;
    private boolean isCanChangeScale=true;
    /**
     * Pixel margin set by setLayoutMargin, truncated to int. addSticker also uses it as
     * transparent padding, so with margin 10 a 200×200 sticker image becomes 220×220.
     */
    private int margin;

    StringBuffer stringBuffer=new StringBuffer();
    public DisplayCollageView(Context context) {
        super(context);
        iniView();
    }

    public DisplayCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor stores the context; the methods below read getContext() instead.
        this.context=context;
        iniView();
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of its current size, so the view must already be
     * laid out; Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap createBitmap(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private RelativeLayout selectLayoutCan;
    /**
     * Inflates view_grid into this layout with attach set to true, then looks up the three
     * children by id.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_grid, this, true);
        mergeView = (MergeView) findViewById(R.id.merge_view);

        selectLayoutCan=findViewById(R.id.select_layout_can);

        surfaceView = findViewById(R.id.surface_view);
        // Rendering starts now, but the overlay stays GONE until addSticker or addTextView makes
        // it visible.
        surfaceView.startRender();
        surfaceView.setStickerCallBack(this);
        surfaceView.setVisibility(GONE);
    }

    /**
     * Called at the start of every addSticker, so the panel is fetched again each time.
     */
    private void initPanel() {
        panel = surfaceView.getImageTransformPanel();
        panel.setPicture(false);
    }


    public void refreshLayout() {

    }

    public void changeShapeSelectLayout() {
        mergeView.changeShapeSelectLayout();
    }

    public BgImageRes getBackgroundRes() {
        return mergeView.getBackgroundRes();
    }

    public FrameImageRes getFrameImageViewRes() {
        return mergeView.getFrameImageViewRes();
    }

    public void setFrameImageViewRes(FrameImageRes frameImageRes) {
        mergeView.setFrameImageViewRes(frameImageRes);
    }

    /**
     * MergeView calls onDraw with the output canvas and its size. The overlay bitmap is stretched
     * from its own pixel size to w×h: a 1080×1080 overlay drawn into 2160×2160 is doubled.
     */
    public Bitmap getResultBitmap() {
        return mergeView.getResultBitmap(new MergeView.ResultDraw() {
            @Override
            public void onDraw(Canvas canvas, float w, float h) {
                // With no stickers the overlay bitmap is never fetched and nothing is drawn over
                // the collage.
                if (getStickerCount() == 0) {
                    return;
                }
                final Bitmap result = surfaceView.getResultBitmap();
                canvas.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()), new Rect(0, 0, (int) w, (int) h), null);


                // Recycling is deferred to a later handler message, so the overlay bitmap is freed
                // only after this draw and the enclosing getResultBitmap have returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && !result.isRecycled()) {
                            result.recycle();
                        }
                    }
                });
            }
        });
    }

    /**
     * Deselects existing image stickers, loads the sticker bitmap on an io thread, then on the
     * main thread pads it, scales it to a fraction of the view height, places it around (x, y) and
     * adds it to the overlay as the selected sticker.
     */
    public void addSticker(final StickerItemRes stickerIcon, final float x, final float y) {
        initPanel();

        // A failure while deselecting is only logged, so the new sticker is still added.
        try {
            Collection<StickerRenderable> stickers = surfaceView.getStickers();

            for (StickerRenderable stickerRenderable : stickers) {
                Sticker sticker = stickerRenderable.getSticker();
                if (sticker instanceof ImageSticker) {
                    ((ImageSticker) sticker).setIsSelect(false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Emits a single value and never completes. In RxJava 2 a null bitmap, such as from an
        // unreadable file, is turned into a NullPointerException delivered to onError, so no
        // sticker is added.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter e) throws Exception {
                Bitmap stickerBmp;
                // Online stickers are decoded from their original file path; other resources
                // supply their bitmap directly.
                if (stickerIcon instanceof OnLineStickerRes) {
                    stickerBmp = BitmapFactory.decodeFile(((OnLineStickerRes) stickerIcon).getOriginalPath());
                } else {
                    stickerBmp = stickerIcon.getIconBitmap();
                }
                e.onNext(stickerBmp);

            }
        })

                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap value) {
                ImageSticker sticker = new ImageSticker(getWidth());
                sticker.setIsSelect(true);


                Bitmap.Config config = Bitmap.Config.ARGB_8888;

                int bmpW = value.getWidth();
                int bmpH = value.getHeight();
                stringBuffer.setLength(0);

                // leave a transparent margin around the sticker image
                Bitmap resultBitmap = Bitmap.createBitmap(bmpW + margin * 2, bmpH + margin * 2, config);
                Canvas resultCanvas = new Canvas(resultBitmap);
                // Turns on anti-aliasing and bitmap filtering for everything drawn onto this
                // canvas.
                resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                resultCanvas.drawBitmap(value, margin, margin, null);

                // The sticker keeps the padded copy; the loaded bitmap is only the source for it.
                sticker.setBitmap(resultBitmap);
                float maxHeight = 0;
                // Only bitmaps decoded here from a file are recycled; a bitmap from getIconBitmap
                // is left alone.
                if (stickerIcon instanceof OnLineStickerRes && !value.isRecycled()) {
                    value.recycle();
                }
                // Target height is a third of this view's height on small screens and a fifth
                // otherwise: with height 1500 that is 500 or 300.
                if (SysConfig.isMinScreen()) {
                    maxHeight = getHeight() / 3.0f;
                } else {
                    maxHeight = getHeight() / 5.0f;
                }
                //调整比例系数
                float fZoomScale = maxHeight / sticker.getHeight();

                Matrix drawing = new Matrix();
                Matrix view = new Matrix();
                Matrix flip = new Matrix();
                flip.postScale(fZoomScale, fZoomScale);

                // Top-left corner that centres the unpadded, unscaled bitmap on (x, y), clamped at
                // 0: x=100 with width 400 gives -100, which becomes 0.
                float tempx = x - (value.getWidth() / 2);
                float tempy = y - (value.getHeight() / 2);
                if (tempx < 0) {
                    tempx = 0;
                }
                if (tempy < 0) {
                    tempy = 0;
                }
                Log.e("addSticker", "dx=" + tempx + "--------dy=" + tempy + "--------tempX=" + x + "--------tempY=" + y + "--------stickerBmp.getWidth() / 2=" + value.getWidth() / 2 +
                        "--------stickerBmp.getHeight() / 2=" + value.getHeight() / 2);


                // Position lives in the view matrix, scale in the flip matrix, and the drawing
                // matrix stays identity.
                view.postTranslate(tempx, tempy);
                seletedSticker = sticker;
                surfaceView.addSticker(sticker, drawing, view, flip);
                if (surfaceView.getVisibility() != VISIBLE) {
                    surfaceView.setVisibility(VISIBLE);
                }
                surfaceView.onShow();
                // Posted so that selection, focus and touch handling are set after the sticker is
                // in the overlay; touch result is set true here, unlike addTextView.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.invalidate();
                        surfaceView.findFocus();
                        surfaceView.setSelected(true);
                        surfaceView.setTouchResult(true);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Log.e("addSticker", "sticker bitmap could not be loaded", e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds a text sticker from the drawer, sized to the overlay width, fits it within 5/6 of the
     * overlay on each axis while keeping its aspect ratio, and centres it. A non-null
     * stickerRenderable (the copy case) lends its drawing and flip matrices.
     */
    public void addTextView(final TextDrawer textDrawer,StickerRenderable stickerRenderable) {
        // Null, empty or single-newline text adds no sticker, but the overlay steps after this
        // block still run.
        if (surfaceView != null && textDrawer != null && textDrawer.getTextString() != null
                && textDrawer.getTextString().length() != 0 && !textDrawer.getTextString().equals("\n")) {
            int w = surfaceView.getWidth();
            int h = surfaceView.getHeight();
            SmallTextSticker textSticker = new SmallTextSticker(textDrawer, w);
            textSticker.updateBitmap();
            float stickerWidth = textSticker.getWidth();
            float stickerHeight = textSticker.getHeight();
            Matrix drawing = new Matrix();
            Matrix view = new Matrix();
            Matrix flip = new Matrix();

            // Shrinks in 6 px steps until the width is at most 5/6 of the overlay: w=1200 gives a
            // limit of 1000, so a 1030 px sticker reaches 1000 after 5 steps.
            float scaledWidth = stickerWidth;
            float scaledHeight = stickerHeight;
            if (stickerWidth != 0 && stickerHeight != 0) {
                //宽高比
                float wh = stickerWidth / stickerHeight;
                while (scaledWidth > w - (w / 6.0f)) {
                    scaledWidth -= 6;
                }

                // Height follows from the aspect ratio and is truncated: 1000 / (1030/515) = 500.
                scaledHeight = (int) (scaledWidth / wh);

                while (scaledHeight > h - (h / 6.0f)) {
                    scaledHeight -= 6;
                }
                // Width is recomputed from the final height, so the aspect ratio still holds after
                // the height loop has shrunk it.
                scaledWidth = scaledHeight * wh;
            }
            // Centring offsets. A negative dx falls back to 5 dp and a negative dy to half the
            // overlay height.
            float dx = (w - scaledWidth) / 2.0f;
            float dy = (h - scaledHeight) / 2.0f;
            dx = (dx < 0) ? DensityUtils.dpToPx(getContext(), 5) : dx;
            dy = (dy < 0) ? h / 2 : dy;

            // One uniform scale taken from the width ratio, e.g. 1000/1030 ≈ 0.971, applied before
            // the translation.
            float widthScale = scaledWidth / stickerWidth;
            view.setScale(widthScale, widthScale);
            view.postTranslate(dx, dy);
            Matrix drawingMatrix = (stickerRenderable != null && stickerRenderable.getDrawingMatrix() != null)
                    ? stickerRenderable.getDrawingMatrix() : drawing;
            Matrix flipMatrix = (stickerRenderable != null && stickerRenderable.getFlipMatrix() != null)
                    ? stickerRenderable.getFlipMatrix() : flip;

            // The new view matrix is used even when copying, so a copy is re-centred rather than
            // placed over its source.
            surfaceView.addTextSticker(textSticker, drawingMatrix, view, flipMatrix);
            seletedSticker = textSticker;
            surfaceView.setFocusable(true);
            // Reports the unscaled bitmap size of the current sticker to the overlay.
            surfaceView.replaceCurrentStickerSize((int) stickerWidth, (int) stickerHeight);


            // Logs the font's 1-based position in InstaTextView's typeface list; a typeface not in
            // the list gives "order 0".
            if (InstaTextView.flurryAgentListener != null) {
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("FontOrder", "order " + (InstaTextView.getTfList().indexOf(textDrawer.getTypeface()) + 1));
                InstaTextView.flurryAgentListener.logEvent("TextWidget", articleParams);
            }
        }

        // Runs whether or not a sticker was added; touch result is reset to false here.
        if (surfaceView.getVisibility() != VISIBLE) {
            surfaceView.setVisibility(VISIBLE);
        }
        surfaceView.onShow();
        surfaceView.invalidate();
        surfaceView.setTouchResult(false);
    }


    /**
     * Padding of the current puzzle's extras, or 0 when no puzzle is set.
     */
    public float getLayoutPadding() {
        LayoutPuzzle puzzle = getPuzzle();
        if (puzzle == null) return 0;

        return puzzle.getExtras().getPadding();
    }

    /**
     * Margin of the current puzzle's extras, or 0 when no puzzle is set.
     */
    public float getLayoutMargin() {
        LayoutPuzzle puzzle = getPuzzle();
        if (puzzle == null) return 0;

        return puzzle.getExtras().getMargin();
    }

    public ScaleConfig getScaleType() {
        return mergeView.getScaleType();
    }

    public float getLayoutRound() {
        return mergeView.getLayoutRound();
    }

    public BgImageRes getcurBackgroundRes() {
        return mergeView.getcurBackgroundRes();
    }

    public boolean isShadow() {
        return mergeView.isShadow();
    }

    public LayoutPuzzle getPuzzle() {
        return mergeView.getPuzzle();
    }

    /**
     * Installs a new puzzle (must not be null) and carries over the old puzzle's extras state,
     * margin, padding and round. The new extras' ratio, or 1 when extras are null, sizes the
     * LayoutUtils area, which then resizes this view.
     */
    public void setPuzzle(LayoutPuzzle puzzle) {
        LayoutPuzzle oldPuzzle = mergeView.getPuzzle();
        final float oldMargin;
        final float oldPadding;
        final float oldRound;
        if (oldPuzzle != null) {
            PuzzleExtras oldExtras = oldPuzzle.getExtras();
            oldMargin = oldExtras.getMargin();
            oldPadding = oldExtras.getPadding();
            oldRound = oldExtras.getRound();
            // Copied into the new puzzle before MergeView receives it.
            puzzle.getExtras().setState(oldExtras.getState());
        } else {
            oldMargin = 0;
            oldPadding = 0;
            oldRound = 0;
        }
        PuzzleExtras puzzleExtras = puzzle.getExtras();
        float ratio = puzzleExtras != null ? puzzleExtras.getRatio() : 1.0f;
        // Must run before updateViewScale, which reads the area width and height set here.
        LayoutUtils.initArea(getContext(), ratio);
        mergeView.setPuzzle(puzzle);
        updateViewScale();
        if (oldPuzzle != null) {
            // reapply the previous layout spacing once the new puzzle is laid out
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLayoutPadding(oldPadding);
                    // Also updates the margin field, so stickers added afterwards get the old
                    // margin as padding.
                    setLayoutMargin(oldMargin);
                    setLayoutRound(oldRound);
                }
            }, 20);
        }
    }

    public SelectedLayout getSelectedLayout() {
        return mergeView.getSelectedLayout();
    }

    public void imageZoomIn() {

        mergeView.imageZoomIn();
    }

    public void imageZoomOut() {
        mergeView.imageZoomOut();
    }

    /**
     * Whatever was last passed to setLaceBorder, including null.
     */
    public LaceBorderRes getSelectLaceRes() {
        return selectLaceRes;
    }

    public void initBackground(BgImageRes localImageCodeRes) {
        mergeView.initBackground(localImageCodeRes);
    }

    public void setBackground(BgImageRes bgImageRes) {
        mergeView.setBackground(bgImageRes);
    }

    public void setBackground(Bitmap bm) {
        mergeView.setBackground(bm);
    }

    public void setBlurBackground(int position) {
        mergeView.setBlurBackground(position);
    }

    public void setBlurBackground(Uri uri) {
        mergeView.setBlurBackground(uri);
    }

    public void setScaleType(ScaleConfig scaleRatio) {
        mergeView.setScaleType(scaleRatio);
    }

    public void setImages(ArrayList<String> pathNameList) {
        mergeView.setImages(pathNameList);
    }

    public void setCollageImageLoadingListener(CollageImageLoadingListener listener) {
        mergeView.setCollageImageLoadingListener(listener);
    }

    public void setCollageLoadingListener(MergeView.CollageLoadingListener listener) {
        mergeView.setCollageLoadingListener(listener);
    }

    public void setIsHighLayoutSize(boolean isHighLayoutSize) {
        mergeView.setIsHighLayoutSize(isHighLayoutSize);
    }

    public void setSelectedEditListener(CollageView.SelectEditListener listener) {
        mergeView.setSelectedEditListener(listener);
    }


    /**
     * Asks the puzzle to swap the selected image; without a selection nothing happens.
     */
    public void startSwapImage() {
        SelectedLayout selectedLayout = mergeView.getSelectedLayout();
        if (selectedLayout != null) {
            ImageLayout thisImage = selectedLayout.getSelectedImageLayout();
            LayoutPuzzle puzzle = mergeView.getPuzzle();
            puzzle.swapImage(thisImage);
        }
    }


    public void updateImageLayoutBitmap(String thumbnailOldPath, String thumbnailNewPath, Uri uri, Bitmap bitmap) {
        mergeView.updateImageLayoutBitmap(thumbnailOldPath, thumbnailNewPath, uri, bitmap);
    }

    public void setShadow(boolean shadowVisible) {
        mergeView.setShadow(shadowVisible);
    }

    /**
     * Truncated for the sticker padding field: 7.8 becomes 7, while MergeView gets the full float.
     */
    public void setLayoutMargin(float margin) {
        this.margin=(int)margin;
        mergeView.setLayoutMargin(margin);
    }


    public void setLayoutRound(float round) {
        mergeView.setLayoutRound(round);
    }

    public void setLayoutPadding(float padding) {
        mergeView.setLayoutPadding(padding);
    }


    /**
     * 选择镜像变换
     */
    public void flipHorizontal() {
        mergeView.flipHorizontal();

    }


    public void changMobile(CollageView.Direction mobileType) {
        mergeView.changMobile(mobileType);
    }

    /**
     * 竖直镜像变换
     */
    public void flipVertical() {
        mergeView.flipVertical();
    }

    /**
     * 选中布局旋转
     */
    public void rotationSelectLayout() {
        mergeView.rotationSelectLayout();
    }

    /**
     * 取消选中布局
     */
    public void cancelSelectLayout() {
        mergeView.cancelSelectLayout();
    }


    /**
     * Replaces the selected image's bitmap and uri, then moves the pool entry so the old original
     * path maps to the new bitmap; without a selected image nothing changes.
     */
    public void setSelectedLayoutImage(Bitmap resultBitmap, Uri uri) {
        SelectedLayout selectedLayout = mergeView.getSelectedLayout();
        if (selectedLayout != null) {
            ImageLayout thisImage = selectedLayout.getSelectedImageLayout();
            if (thisImage != null) {
                String old = thisImage.getOriImagePath();
                thisImage.setImageBitmap(resultBitmap);
                thisImage.setOriImageUri(uri);
                BitmapPool.getSingleton().replaceBitmap(old, resultBitmap);
            }
        }

    }


    /**
     * Only clears isCreate, on the first size change after a puzzle exists.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (mergeView.getPuzzle() != null) {
            if (isCreate) {
                isCreate = false;
            }
        }
    }


    /**
     * Resizes this view to the LayoutUtils area. The view must already have layout params of type
     * FrameLayout.LayoutParams, otherwise the cast or the field writes fail.
     */
    private void updateViewScale() {
        LayoutUtils layoutUtils = LayoutUtils.getInstance();
        int areaWidth = layoutUtils.getAreaWidth();
        int areaHeight = layoutUtils.getAreaHeight();
        FrameLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.width = areaWidth;
        layoutParams.height = areaHeight;
        requestLayout();
    }


    private LaceBorderRes selectLaceRes;

    /**
     * Stores the lace resource, then clears the border (padding -1) for null or "none". Otherwise
     * it replaces "#" in the border path with a key for the puzzle's scale type and asks the
     * resource for that key's padding. A puzzle must already be set.
     */
    public void setLaceBorder(LaceBorderRes laceRes) {
        selectLaceRes = laceRes;
        LayoutPuzzle puzzle = getPuzzle();
        PuzzleExtras puzzleExtras = puzzle.getExtras();
        String ratioKey = null;
        if (puzzleExtras == null) {
            return;
        }

        if (laceRes == null) {
            mergeView.setLaceBorder(null, -1);
            return;
        }

        String borderPath = laceRes.getBorderSvgPath();
        if ("none".equals(borderPath)) {
            mergeView.setLaceBorder(null, -1);
            return;
        }
        ScaleConfig scaleRatio = puzzleExtras.getScaleType();
        // For example, "lace/#/b.svg" under SCALE_3_TO_4 becomes "lace/3_4/b.svg". Square and both
        // original-ratio types share "1_1".
        switch (scaleRatio) {

            case SCALE_4_TO_3:
                ratioKey = "4_3";
                break;
            case SCALE_3_TO_2:
                ratioKey = "3_2";
                break;
            case SCALE_1_TO_2:
                ratioKey = "1_2";
                break;
            case SCALE_9_TO_16:
                ratioKey = "9_16";
                break;
            case SCALE_16_TO_9:
                ratioKey = "16_9";
                break;
            case SCALE_3_TO_4:
                ratioKey = "3_4";
                break;
            case SCALE_2_TO_3:
                ratioKey = "2_3";
                break;
            case SCALE_1_TO_1:
            case SCALE_BY_ORIGINAL:
            case SCALE_BY_ORIGINAL_0:
                ratioKey = "1_1";
                break;
            case SCALE_2_TO_1:
                ratioKey = "2_1";
                break;
            case SCALE_4_TO_5:
                ratioKey = "4_5";
                break;
            case SCALE_5_TO_4:
                ratioKey = "5_4";
                break;

        }
        borderPath = borderPath.replace("#", ratioKey);
        float padding = laceRes.getPadding(ratioKey);
        //边框
        mergeView.setLaceBorder(borderPath, padding);
    }


    public boolean isCreatePadding() {
        return isCreatePadding;
    }

    public void setIsCreatePadding(boolean isCreatePadding) {
        this.isCreatePadding = isCreatePadding;
    }


    public void setTextStickerInterface(EditTextStickerInterface textStickerInterface) {
        this.textStickerInterface = textStickerInterface;
    }

    /**
     * Deselects every image sticker, then 200 ms later resets the overlay's touch result.
     */
    @Override
    public void noStickerSelected() {
        Collection<StickerRenderable> stickers = surfaceView.getStickers();

        for (StickerRenderable stickerRenderable : stickers) {
            if (stickerRenderable.getSticker() instanceof ImageSticker) {
                ((ImageSticker) (stickerRenderable.getSticker())).setIsSelect(false);

            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView.setTouchResult(false);
            }
        }, 200);
    }

    /**
     * Deselects each image sticker whose key index differs from the overlay's current sticker;
     * when there is no current sticker nothing is deselected. A selected text sticker is
     * remembered for onDoubleClicked and updateWatermarkSticker.
     */
    @Override
    public void stickerSelected(Sticker sticker) {
        StickerRenderable stickerRenderable = surfaceView.getCurrentStickerRenderable();
        Collection<StickerRenderable> stickers = surfaceView.getStickers();

        for (StickerRenderable stickerRen : stickers) {
            Sticker sti = stickerRen.getSticker();

            if (sti instanceof ImageSticker) {
                if (stickerRenderable != null && stickerRenderable.getSticker() != null) {
                    if (sti.getKeyIndex() != stickerRenderable.getSticker().getKeyIndex()) {
                        ((ImageSticker) sti).setIsSelect(false);
                    }
                }

            }

        }
        if (sticker instanceof SmallTextSticker) {
            textSticker = (SmallTextSticker) sticker;
        }
    }

    public boolean isCanChangeScale() {
        return isCanChangeScale;
    }

    public void setCanChangeScale(boolean canChangeScale) {
        isCanChangeScale = canChangeScale;
    }

    @Override
    public void onImageDown(Sticker sticker) {
    }

    /**
     * Opens editing only when the remembered text sticker is still the overlay's current sticker.
     */
    @Override
    public void onDoubleClicked() {
        if (textStickerInterface != null && textSticker != null) {
            if (textSticker == surfaceView.getCurRemoveSticker()) {
                textStickerInterface.editTextSticker(textSticker.getTextDrawer());
            }
        }
    }

    private SmallTextSticker textSticker;
    private EditTextStickerInterface textStickerInterface;
    /**
     * Regenerates the remembered text sticker's bitmap and resizes the overlay's current sticker
     * to match; any exception is only logged.
     */
    public void updateWatermarkSticker() {
        if(textSticker==null){
            return;
        }

        try {
            textSticker.updateBitmap();
            surfaceView.replaceCurrentStickerSize(textSticker.getWidth(), textSticker.getHeight());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The overlay's edit button removes the current sticker here. An image sticker has its bitmap
     * recycled before removal and all remaining image stickers are deselected; a text sticker
     * clears the remembered reference.
     */
    @Override
    public void editButtonClicked() {
        Sticker removeSticker = surfaceView.getCurRemoveSticker();
        if (removeSticker instanceof ImageSticker) {
            ImageSticker sticker = (ImageSticker) removeSticker;
            seletedSticker = (ImageSticker) removeSticker;
            Bitmap bitmap = sticker.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            surfaceView.removeCurSelectedSticker();
            seletedSticker=null;
            Collection<StickerRenderable> stickers = surfaceView.getStickers();

            for (StickerRenderable stickerRenderable : stickers) {
                Sticker sticker1 = stickerRenderable.getSticker();
                if (sticker1 instanceof ImageSticker) {
                    ((ImageSticker) sticker1).setIsSelect(false);
                }
            }
        } else if (removeSticker instanceof SmallTextSticker) {
            if (removeSticker != null) {
                textSticker=null;
            }
            surfaceView.removeCurSelectedSticker();
        }
        // Posted so the touch reset and redraw happen after the removal has been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setTouchResult(false);
                invalidate();
            }
        });
    }


    /**
     * Drops every selection reference and redraws the overlay with touch handling reset.
     */
    public void unSelectStickerView() {
        surfaceView.cancelSelected();
        seletedSticker=null;
        textSticker=null;
        surfaceView.setTouchResult(false);
        surfaceView.invalidate();
    }

    public void onDestroy() {
        mergeView.onDestroy();
    }

    /**
     * Shows the selection container and hands it to MergeView.
     */
    public void useSelectLayoutCan() {
        if (selectLayoutCan.getVisibility() != VISIBLE) {
            selectLayoutCan.setVisibility(VISIBLE);
        }
        mergeView.setSelectedLayoutCan(selectLayoutCan);
    }

    /**
     * Deferred to the handler so the overlay's touch result is set after the move event returns.
     */
    @Override
    public void onMoveSticker() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setTouchResult(true);
            }
        });
    }

    /**
     * Returns 0 until the overlay exists.
     */
    public int getStickerCount() {
        return surfaceView != null ? surfaceView.getStickersCount() : 0;

    }

    public StickerCanvasView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Copies the overlay's current sticker rather than the argument, ignores fast repeat clicks,
     * and copies only text stickers, by re-adding their drawer with the current matrices.
     */
    @Override
    public void onCopyClicked(StickerRenderable stickerRenderable) {
        StickerRenderable currentRenderable=surfaceView.getCurrentStickerRenderable();
        if(currentRenderable==null){
            return;
        }
        if (currentRenderable.getSticker() != null) {
            if (XClickUtil.isFastDoubleClick(-1)) {
                return;
            }

            if (currentRenderable.getSticker() instanceof SmallTextSticker){
                textSticker=(SmallTextSticker) currentRenderable.getSticker();
                addTextView(((SmallTextSticker) currentRenderable.getSticker()).getTextDrawer(),currentRenderable);
            }
        }
    }

    public void setSeletLayoutColor(int color) {
        mergeView.setSeletLayoutColor(color);
    }

    /**
     * Plays the hide animation and makes the overlay invisible, but only when it holds stickers.
     */
    public void hideStickerView() {
        if(getStickerCount()>0) {
            Animation  locaAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.hide_bar_anim);
            surfaceView.clearAnimation();
            surfaceView.setAnimation(locaAnimation);
            surfaceView.setVisibility(INVISIBLE);
        }
    }
    /**
     * Shows the overlay again only when it holds stickers, with no animation.
     */
    public  void showStickerView(){
        if(getStickerCount()>0) {
            surfaceView.setVisibility(VISIBLE);
        }
    }
}

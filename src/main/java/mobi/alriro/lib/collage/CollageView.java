/*
 * Hosts a photo collage: it adds the model's image, background and sticker views plus a selection
 * overlay and a hint layer. It routes touches either to dragging dividers and tilt shapes or to a
 * drag-to-swap mode, and it renders the whole collage into an output canvas. setLayoutPuzzle must
 * run first, because almost every other method reads the CollageModel it installs and expects it
 * to be non-null. During a gesture, dispatchTouchEvent picks the hit divider or shape on
 * ACTION_DOWN and keeps it in fields that the move methods consume on each ACTION_MOVE, measured
 * against touchPoint. While a SwitchLedsLayout is installed, every touch goes to
 * handleSwitchTouch, and swapImageLayout exchanges sources, filters, masks and bitmaps between the
 * dragged layout and the drop target.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.lib.collage.core.BgImageLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.collage.core.StickerImageLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

import crop.BitmapCropper;
import crop.BitmapCropListener;

import collagecore.AgentListener;
import mobi.alriro.lib.collage.RoundRectDrawExecutor;
import collage.shape.LayoutUtils;
import collagecore.PaddingConfig;
import mobi.alriro.lib.collage.PathMaskDrawExecutor;
import collagecore.RectMover;

import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import app.filter.GpuFilterHelper;
import app.callback.FilterCallback;

public class CollageView extends RelativeLayout implements ImageLayout.LayoutSelectedListener {

    /**
     * Static, so it is shared by every CollageView instance; dispatchTouchEvent overwrites it with
     * the wall-clock time in milliseconds on every event, not only on ACTION_DOWN.
     */
    public static long touchStartTime = 0;
    // 拼图数据模型
    private LayoutPuzzle layoutData;

    /**
     * Previous pointer position. Move deltas are measured against it, and it is overwritten after
     * each move, so every delta is incremental: with the pointer at y 200 and then 212 the step is
     * 12, and a following 215 gives 3, not 15.
     */
    private PointF touchPoint = new PointF();
    /**
     * Refreshed from the model on every event when a model is set; when false, events go straight
     * to the normal RelativeLayout dispatch with no divider handling.
     */
    private boolean interceptTouch = true;
    private Handler handler = new Handler();

    /**
     * Corner rounding amount; 0 means no rounding. setLayoutRound and setLayoutRoundScale write
     * it, and updateLayoutDraw reads it when it builds a RoundRectDrawExecutor.
     */
    private float roundScale = 0f;

    /**
     * Becomes true once an ACTION_DOWN lands on a divider or tilt shape, and is reset only by
     * setLayoutPuzzle; the delayed hint-hiding task skips its work once it is true.
     */
    private boolean pressed = false;

    /**
     * Scratch rectangle shared by moveHorizontally and moveVertically, so that a trial move never
     * touches the real layout rects.
     */
    private RectF moveRect = new RectF();

    private Paint strokePaint = new Paint();

    /**
     * Used only to simulate an edge move on a copy of a rect and measure the result before the
     * real divider is moved.
     */
    private RectMover rectMover;

    /**
     * Told true when the selection overlay is shown and false when it is hidden.
     */
    private SelectEditListener selectEditListener;

    public static interface SelectEditListener {
        void onSelectEdit(boolean isEdit);
    }

    /**
     * Tilt shape hit by the current gesture, chosen on ACTION_DOWN and moved by moveLayouts; it is
     * null when the touch started outside every tilt shape.
     */
    private TiltControlLayout tiltLayout;

    /**
     * Hint and control layer rebuilt by setLayoutPuzzle; its visibility follows the gesture and
     * the selection state.
     */
    private HintControlLayout hintLayout;
    /**
     * Optional external container for the selection overlay and hint layer; when it is null, both
     * are added to this view instead.
     */
    private RelativeLayout selectedLayoutCan;
    /**
     * Overlay that frames the selected image layout; its visibility is what the selection methods
     * treat as the current selection state.
     */
    private SelectedLayout selectedLayout;

    /**
     * Direction used by nudgeSelectedLayout to pick the pan axis and sign.
     */
    public static enum Direction {
        TOP, BOTTOM, RIGHT, LEFT
    }

    // 正在拖动交换图片的布局
    private SwitchLedsLayout switchLayout;

    /**
     * Sets up the stroke paint and the rect mover only; no model exists until setLayoutPuzzle is
     * called.
     */
    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(5);

        rectMover = new RectMover();
    }

    // 切换两张图片的地址、filter、padding等属性
    private void swapImageLayout(final ImageLayout target) {
        // First block: the dragged layout's inner ImageLayout takes the target's mask, source URI,
        // path and both filter types.
        switchLayout.getImageLayout().setIsMaskColor(target.isMaskColor());
        switchLayout.getImageLayout().setMaskColor(target.getMaskColor());
        switchLayout.getImageLayout().setOriImageUri(target.getOriImageUri());
        switchLayout.getImageLayout().setOriImagePath(target.getOriImagePath());
        switchLayout.getImageLayout().setGpuFilterType(target.getGpuFilterType());
        switchLayout.getImageLayout().setFxGpuFilterType(target.getFxGpuFilterType());

        // Second block: the target takes the values read through switchLayout's own getters, not
        // through its inner ImageLayout, whose fields the first block has just overwritten.
        target.setIsMaskColor(switchLayout.isMaskColor());
        target.setMaskColor(switchLayout.getMaskColor());
        target.setOriImageUri(switchLayout.getOriImageUri());
        target.setGpuFilterType(switchLayout.getGpuFilterType());
        target.setFxGpuFilterType(switchLayout.getFxGpuFilterType());
        target.setOriImagePath(switchLayout.getOriImagePath());
        Log.e("swapImageLayout", "switchLedLayout="+switchLayout.getImageLayout().getOriImagePath());

        Log.e("swapImageLayout", "imageLayout="+target.getOriImagePath());

        // The size ratio decides whether the bitmaps can simply trade places. With sizes 1000 and
        // 900 the ratio is 0.9, which is above 0.8, so the bitmaps are exchanged directly; with
        // 1000 and 600 it is 0.6, so both images are decoded again. The float cast keeps 900/1000
        // from truncating to 0, and if both sizes are 0 the ratio is NaN, the comparison is false
        // and the crop path runs.
        int minSize = Math.min(target.getImageSize(), switchLayout.getImageSize());
        int maxSize = Math.max(target.getImageSize(), switchLayout.getImageSize());
        float sizeRatio = (float) minSize / maxSize;

        if (sizeRatio > 0.8) {
            // Fast path: each layout receives the other's current bitmap together with the other's
            // display matrix, so its pan and zoom travel with the image.
            switchLayout.getImageLayout().setBitmapWithMatrix(target.getmBitmap(),
                    target.getDisplayMatrix());
            target.setBitmapWithMatrix(switchLayout.getmBitmap(),
                    switchLayout.getDisplayMatrix());
            target.invalidate();
            switchLayout.getImageLayout().invalidate();

            // Removing the floating view and clearing the field ends swap mode at once on this
            // path.
            removeView(switchLayout);
            switchLayout = null;
        } else {
            // The URIs were already exchanged above, so cropper1 loads the target's former image
            // at the dragged layout's size, and cropper2 loads the dragged image at the target's
            // size.
            final BitmapCropper cropper1 = new BitmapCropper();
            cropper1.setSource(getContext(), switchLayout.getImageLayout().getOriImageUri(),
                    switchLayout.getImageLayout().getImageSize());
            final BitmapCropper cropper2 = new BitmapCropper();
            cropper2.setSource(getContext(), target.getOriImageUri(),
                    target.getImageSize());

            // Applies the filters now stored on the dragged layout's inner ImageLayout, then
            // starts cropper2. The two crops therefore run one after the other, and cropper2 never
            // starts if switchLayout was cleared first.
            cropper1.setCropListener(new BitmapCropListener() {

                @Override
                public void onBitmapCropFinish(final Bitmap bitmap) {
                    // 但是第一个图被删除时，就不执行后面的算法；
                    if (switchLayout != null&& switchLayout.getImageLayout() != null) {
                        final GPUFilterType gpuFType = switchLayout
                                .getImageLayout().getGpuFilterType();
                        final GPUFilterType fxGpuFType = switchLayout
                                .getImageLayout().getFxGpuFilterType();

                        if (gpuFType == GPUFilterType.NOFILTER
                                && fxGpuFType == GPUFilterType.NOFILTER) {
                            // With both filter types set to NOFILTER, the cropped bitmap is shown
                            // as it is, placed with the target's display matrix.
                            switchLayout.getImageLayout().setBitmapWithMatrix(bitmap,
                                    target.getDisplayMatrix());

                        } else {
                            // The filter group holds only the filters the factory returned; a null
                            // result for either type is skipped.
                            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                            GPUImageFilter filter1 = GPUFilterFactory.createFilterForType(getContext(), gpuFType);
                            GPUImageFilter filter2 = GPUFilterFactory.createFilterForType(getContext(), fxGpuFType);
                            if(filter1 != null) {
                                filterGroup.addFilter(filter1);
                            }
                            if(filter2 != null) {
                                filterGroup.addFilter(filter2);
                            }

                            // The ImageLayout is captured here so that the filter callback does
                            // not read switchLayout, which cropper2's callback may clear.
                            final ImageLayout imageLayout = switchLayout
                                    .getImageLayout();
                            GpuFilterHelper.applyFilter(bitmap, filterGroup, new FilterCallback() {
                                @Override
                                public void postFiltered(Bitmap bitmapN) {
                                    // The unfiltered crop is recycled once the filtered copy
                                    // exists, because only bitmapN is kept.
                                    if(bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    imageLayout.setBitmapWithMatrix(bitmapN, target.getDisplayMatrix());
                                }
                            });

                        }

                        cropper2.crop();
                    }
                }
            });
            // Gives the target the freshly cropped dragged image, placed with switchLayout's
            // display matrix, and clears switchLayout, which ends swap mode only after the target
            // has its image.
            cropper2.setCropListener(new BitmapCropListener() {
                @Override
                public void onBitmapCropFinish(final Bitmap bitmap) {
                    if(switchLayout!=null) {
                        final GPUFilterType gpuFType = switchLayout.getGpuFilterType();
                        final GPUFilterType fxGpuFType = switchLayout.getFxGpuFilterType();
                        if (gpuFType == GPUFilterType.NOFILTER
                                && fxGpuFType == GPUFilterType.NOFILTER) {
                            target.setBitmapWithMatrix(bitmap,
                                    switchLayout.getDisplayMatrix());
                            switchLayout = null;

                        } else {
                            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                            GPUImageFilter filter1 = GPUFilterFactory.createFilterForType(getContext(), gpuFType);
                            GPUImageFilter filter2 = GPUFilterFactory.createFilterForType(getContext(), fxGpuFType);
                            if(filter1 != null) {
                                filterGroup.addFilter(filter1);
                            }
                            if(filter2 != null) {
                                filterGroup.addFilter(filter2);
                            }

                            // The matrix is read now, while switchLayout is still set, because the
                            // field is nulled inside the filter callback.
                            final Matrix matrix = switchLayout.getDisplayMatrix();

                            GpuFilterHelper.applyFilter(bitmap, filterGroup, new FilterCallback() {
                                @Override
                                public void postFiltered(Bitmap bitmapN) {
                                    if(bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    target.setBitmapWithMatrix(bitmapN, matrix);
                                    switchLayout = null;
                                }
                            });
                        }
                    }
                }
            });
            // Only cropper1 is started here; cropper2 is started from cropper1's callback.
            cropper1.crop();

            // The floating view goes away immediately, but switchLayout stays set until cropper2's
            // callback runs, so touches keep going to handleSwitchTouch until then.
            removeView(switchLayout);
        }
    }

    /**
     * The order matters: every group first collects, then each LinePathImageLayout rebuilds its
     * path before its rect is updated, and only then do the groups distribute. Callers use it
     * after any change to dividers, tilt shapes or rounding.
     */
    private void updateLayouts() {
        for (TiltControlLayout layoutGroup : layoutData.getLayoutGroups()) {
            layoutGroup.collect();
        }

        for (ImageLayout layout : layoutData.getImageLayouts()) {
            if (layout instanceof LinePathImageLayout) {
                LinePathImageLayout linePathImageLayout = (LinePathImageLayout) layout;
                linePathImageLayout.updatePath();
                linePathImageLayout.updateLayoutRect();
            }
        }

        for (TiltControlLayout layoutGroup : layoutData.getLayoutGroups()) {
            layoutGroup.distribute();
        }

    }

    /**
     * Vertical divider, horizontal divider and tilt shape all get the same step measured from
     * touchPoint; each mover is a no-op when nothing of its kind was hit on ACTION_DOWN. The
     * caller updates touchPoint afterwards, so a step that the size checks reject is dropped
     * rather than carried into the next move.
     */
    private void onMoveEvent(MotionEvent event) {
        float dY = event.getY() - touchPoint.y;
        moveVertically(dY);

        float dX = event.getX() - touchPoint.x;
        moveHorizontally(dX);

        moveLayouts(dX, dY);

        if (moveListener != null) {
            moveListener.onMove();
        }
    }

    private MoveListener moveListener;

    public static interface MoveListener {
        void onMove();
    }

    /**
     * Registers the single listener that onMoveEvent notifies after every move step.
     */
    public void setOnMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Posted to the handler, so swap mode starts on a later message-loop turn. A second layout is
     * ignored while one is active, and every image layout is marked as avoided until the finger
     * hovers over it.
     */
    public void setSwitchLayout(final SwitchLedsLayout switchLayout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (switchLayout != null && CollageView.this.switchLayout == null) {
                    CollageView.this.switchLayout = switchLayout;
                    CollageView.this.addView(CollageView.this.switchLayout);
                    for (ImageLayout imageLayout : layoutData.getImageLayouts()) {
                        imageLayout.setIsAvoid(true);
                        imageLayout.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Drives the floating layout during swap mode. It always returns true, so this view keeps
     * receiving the rest of the gesture and the children get none of it.
     */
    public boolean handleSwitchTouch(MotionEvent event) {
        float dY;
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            touchPoint.set(event.getX(), event.getY());

        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // Only one edge method runs per axis, chosen by the sign of the step; a step of
            // exactly 0 goes to the top or left method.
            dY = event.getY() - touchPoint.y;
            if (dY > 0) {
                switchLayout.changeBottomMobile(dY);
            } else {
                switchLayout.changeTopMobile(dY);
            }

            float dX = event.getX() - touchPoint.x;
            if (dX > 0) {
                switchLayout.changeRightMobile(dX);
            } else {
                switchLayout.changeLeftMobile(dX);
            }

            // Only layouts under the finger lose the avoided state, which marks the possible drop
            // targets while dragging.
            for (ImageLayout layout : layoutData.getImageLayouts()) {
                if (layout.containsPoint(event.getX(), event.getY())) {
                    layout.setIsAvoid(false);

                } else {
                    layout.setIsAvoid(true);
                }
                layout.invalidate();
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();

        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            // Every layout under the finger is swapped with the dragged one. Once the fast path
            // has nulled switchLayout, the null check stops further swaps.
            boolean isNone = true;
            for (ImageLayout layout : layoutData.getImageLayouts()) {
                layout.setIsAvoid(false);
                layout.invalidate();
                if (switchLayout != null&& layout.containsPoint(event.getX(), event.getY())) {
                    swapImageLayout(layout);
                    isNone = false;
                }
            }
            // Dropped on no layout: the dragged layout swaps with its own inner ImageLayout, whose
            // size ratio is 1, so the fast path restores it and ends swap mode.
            if (isNone && switchLayout != null) {
                swapImageLayout(switchLayout.getImageLayout());
            }

            invalidate();
        }
        return true;
    }

    public void setSelectedEditListener(SelectEditListener listener) {
        this.selectEditListener = listener;
    }

    public void onLayoutChanged(float x, float y, int width, int height) {

    }

    @Override
    public void onLayoutSelected(final ImageLayout layout) {
        if (selectEditListener != null) {
            this.selectEditListener.onSelectEdit(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                layout.invalidate();
                if (selectedLayout == null || hintLayout == null) {
                    Log.e("onSelectedLayout", "onSelectedLayout---- null");
                    return;
                }
                // Selecting the layout that is already framed toggles the selection off: the hint
                // returns to ALL, both layers hide, and the listener then hears false because the
                // overlay is now invisible.
                if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == layout) {
                    hintLayout.setHintControlState(HintControlLayout.HintState.ALL);
                    selectedLayout.setVisibility(View.INVISIBLE);
                    hintLayout.setControlVisibility(View.INVISIBLE);
                    if (selectEditListener != null) {
                        selectEditListener.onSelectEdit(selectedLayout.getVisibility() == View.VISIBLE ? true : false);
                    }
                    Log.e("onSelectedLayout", "onSelectedLayout---- imageLayout");
                    return;
                }

                Log.e("onSelectedLayout", "onSelectedLayout----");
                RectF locationRect;
                locationRect = new RectF();
                // The overlay is placed on the layout's image rect as it stands at the moment the
                // posted task runs.
                layout.getImageRect(locationRect);
                selectedLayout.setLocationRect(locationRect);

                // The previously selected layout is detached first, so only one layout at a time
                // reports changes to the overlay.
                ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
                if (imageLayout != null) {
                    imageLayout.setLayoutListener(null);
                }

                layout.setLayoutListener(selectedLayout);
                selectedLayout.setSelectedImageLayout(layout);

                // SINGLE hint state plus the chosen layout tell the hint layer to show controls
                // for this one image.
                hintLayout.setHintControlState(HintControlLayout.HintState.SINGLE);
                hintLayout.setImageLayout(layout);

                selectedLayout.setVisibility(View.VISIBLE);
                hintLayout.setControlVisibility(View.VISIBLE);
                hintLayout.invalidate();
            }
        });
    }

    @Override
    public void onLayoutTapped(final ImageLayout layout) {
        if (selectedLayout != null &&selectedLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        layout.invalidate();
        if (selectedLayout == null || hintLayout == null) return;
        if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == layout) {
            hintLayout.setHintControlState(HintControlLayout.HintState.ALL);
            selectedLayout.setVisibility(View.INVISIBLE);
            hintLayout.setControlVisibility(View.INVISIBLE);
            if (selectEditListener != null) {
                selectEditListener.onSelectEdit(selectedLayout.getVisibility() == View.VISIBLE ? true : false);
            }
            return;
        }

        RectF locationRect;
        locationRect = new RectF();
        layout.getImageRect(locationRect);
        selectedLayout.setLocationRect(locationRect);

        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout != null) {
            imageLayout.setLayoutListener(null);
        }

        layout.setLayoutListener(selectedLayout);
        selectedLayout.setSelectedImageLayout(layout);

        hintLayout.setHintControlState(HintControlLayout.HintState.SINGLE);
        hintLayout.setImageLayout(layout);

        selectedLayout.setVisibility(View.VISIBLE);
        hintLayout.setControlVisibility(View.VISIBLE);
        hintLayout.invalidate();
    }

    @Override
    public void onLayoutDeselected(ImageLayout layout) {
        if (selectedLayout != null) {
            selectedLayout.setVisibility(View.INVISIBLE);
            if (selectEditListener != null) {
                this.selectEditListener.onSelectEdit(false);
            }
        }
    }

    /**
     * Divider hit on ACTION_DOWN; moveVertically shifts it and checks its top and bottom
     * neighbours.
     */
    private HorizontalControlLayout hitLayout;
    /**
     * Divider hit on ACTION_DOWN; moveHorizontally shifts it and checks its left and right
     * neighbours.
     */
    private VerticalControlLayout detectorLayout;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchStartTime = System.currentTimeMillis();
        Log.e("onSelectedLayout", "startTime=" + touchStartTime);
        boolean hitControl = false;
        // With two or more pointers, every image layout is told the pointer count before any other
        // handling.
        if (ev.getPointerCount() >= 2) {
            for (ImageLayout layout : layoutData.getImageLayouts()) {
                layout.setPoint(ev.getPointerCount());
            }
        }

        // In swap mode nothing else runs and no child sees the event.
        if (switchLayout != null) {// 选择图片
            return handleSwitchTouch(ev);

        } else {
            if (layoutData != null) {//有拼图布局
                interceptTouch = layoutData.isInterceptTouch();
            }
            if (!interceptTouch) {
                return super.dispatchTouchEvent(ev);
            }

            // The hit targets are cleared, then each family is searched and the first match in
            // each is kept, so one touch can hold a vertical divider, a horizontal divider and a
            // tilt shape at the same time.
            if (MotionEvent.ACTION_DOWN == ev.getAction()) {
                hitLayout = null;
                detectorLayout = null;
                tiltLayout = null;
                touchPoint.set(ev.getX(), ev.getY());
                for (HorizontalControlLayout layout : layoutData.getSwitchableLayouts()) {
                    if (layout.contains(ev.getX(), ev.getY())) {
                        hitLayout = layout;
                        hitControl = true;
                        break;
                    }
                }
                // 判断点在哪个DetectorLayout里面
                for (VerticalControlLayout layout : layoutData.getDetectorLayouts()) {
                    if (layout.contains(ev.getX(), ev.getY())) {
                        detectorLayout = layout;
                        hitControl = true;
                        break;
                    }
                }

                //判断一个点在哪个形状中 更新整个排版中的形状
                if (layoutData.getTiltLayouts() != null) {
                    // The shapes are recomputed before the hit test so that containment is checked
                    // against their current geometry.
                    updateLayouts();
                }
                // tiltLayout
                for (TiltControlLayout layout : layoutData.getTiltLayouts()) {
                    if (layout.contains(ev.getX(), ev.getY())) {
                        Log.e("tiltLayout", "x=" + ev.getX() + "-----y=" + ev.getY());
                        tiltLayout = layout;
                        layout.setTouchScale(1, 1);
                        hitControl = true;
                        break;
                    }
                }

                // A hit on any target disables image panning in the model and shows the hint layer
                // for the length of the gesture.
                if (hitControl) {
                    pressed = true;
                    layoutData.setImageTouchEnabled(false);
                    if (hintLayout != null){
                        hintLayout.setVisibility(View.VISIBLE);
                    }
                }

            } else if (MotionEvent.ACTION_MOVE == ev.getAction()) {
                // The step is applied before touchPoint moves on, so the next event's delta starts
                // from this position.
                onMoveEvent(ev);
                touchPoint.x = ev.getX();
                touchPoint.y = ev.getY();

            } else if (MotionEvent.ACTION_UP == ev.getAction() || MotionEvent.ACTION_CANCEL == ev.getAction()) {
                // Image touch is turned back on for every ending gesture, hit or not; the hint
                // layer hides only when no layout is selected.
                layoutData.setImageTouchEnabled(true);
                if (selectedLayout != null&& hintLayout != null) {
                    if (selectedLayout.getVisibility() == View.INVISIBLE) {
                        hintLayout.setVisibility(View.INVISIBLE);
                    }

                }
            }

            if (hintLayout != null) {
                hintLayout.invalidate();
            }

            // When the model blocks child touches, the event is consumed here and a relayout is
            // requested on every event, so divider moves are reflected in child positions.
            if (!layoutData.isChildTouchEnabled()) {
                requestLayout();
                return true;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    public float getLayoutRoundScale() {
        return roundScale;
    }

    public SelectedLayout getSelectedLayout() {
        return selectedLayout;
    }

    public RelativeLayout getSelectedLayoutCan() {
        return selectedLayoutCan;
    }

    @Override
    public void invalidate() {
        super.invalidate();// 刷新
    }

    /**
     * Hides only the overlay; the listener is not notified and the hint layer is left as it is.
     */
    public void hideSelectedLayout() {
        if (selectedLayout != null) {
            selectedLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks a new LayoutDrawInterface for the selected layout by testing its current draw and then its
     * class in order, and flips its round flag on every call. A layout with no draw fails the
     * CircularDrawExecutor test, because null is never an instance of anything, and gets a
     * CircularDrawExecutor.
     */
    public void updateLayoutDraw() {
        if (selectedLayout != null) {
            ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
            if (selectedImageLayout != null) {
                if (!(selectedImageLayout.getLayoutDraw() instanceof CircularDrawExecutor)) {
                    selectedImageLayout.setLayoutDraw(new CircularDrawExecutor(selectedImageLayout));

                } else if (selectedImageLayout.getLayoutDraw() instanceof PathMaskDrawExecutor) {
                    selectedImageLayout.setLayoutDraw(new PathMaskDrawExecutor(selectedImageLayout));

                } else if (selectedImageLayout instanceof ShapePathImageLayout) {
                    selectedImageLayout.setLayoutDraw(new PathMaskDrawExecutor(selectedImageLayout, ((ShapePathImageLayout) selectedImageLayout).getDrawPath()));

                } else if (selectedImageLayout instanceof SpecialShapePathImageLayout) {
                    selectedImageLayout.setLayoutDraw(new PathMaskDrawExecutor(selectedImageLayout, ((SpecialShapePathImageLayout) selectedImageLayout).getDrawPath()));

                } else if (selectedImageLayout instanceof LinePathImageLayout) {
                    selectedImageLayout.setLayoutDraw(new PathMaskDrawExecutor(selectedImageLayout, ((LinePathImageLayout) selectedImageLayout).getPath()));

                } else {
                    // In the final branch a non-zero roundScale builds a RoundRectDrawExecutor with the
                    // model's background colour; zero removes the draw entirely.
                    if (roundScale != 0) {
                        RoundRectDrawExecutor layoutDraw = new RoundRectDrawExecutor(selectedImageLayout);
                        layoutDraw.setRoundScale(roundScale);
                        layoutDraw.setBackgroundColor(layoutData.getBackgroundColor());
                        selectedImageLayout.setLayoutDraw(layoutDraw);

                    } else {
                        selectedImageLayout.setLayoutDraw(null);
                    }
                }
                selectedImageLayout.setRound(!selectedImageLayout.isRound());
                selectedImageLayout.invalidate();
            }
        }
    }

    /**
     * Renders one image layout into an output canvas of width by height, scaling from this view's
     * size. The clip keeps the image and any mask colour inside the layout's rect, and
     * save/restore keeps that clip from leaking into later layouts.
     */
    public void drawImageLayout(ImageLayout layout, Canvas c, int width, int height) {

        c.save();
        RectF locationRect = new RectF();
        layout.getImageRect(locationRect);

        LayoutUtils layoutUtil = LayoutUtils.getInstance();
        c.clipRect(new RectF(
                layoutUtil.scaleToOutput(locationRect.left, width, getWidth()),
                layoutUtil.scaleToOutput(locationRect.top, height, getHeight()),
                layoutUtil.scaleToOutput(locationRect.right, width, getWidth()),
                layoutUtil.scaleToOutput(locationRect.bottom, height, getHeight())));

        Log.e("drawImageLayout", "width="+width+"---height="+height+"---getWidth()="+getWidth()+"--- getHeight()="+getHeight());

        if (layout.getLayoutDraw() != null) {//width，height是output的宽，高，getWidth(),是显示容器的宽高，一个比例缩放
            layout.getLayoutDraw().drawInBitmap(c, width, height, getWidth(), getHeight());

        } else {
            // The fallback path requires the drawable to be a FastBitmapDrawable, or the cast
            // throws; a missing or recycled bitmap draws nothing.
            FastBitmapDrawable drawable = ((FastBitmapDrawable) layout.getDrawable());
            if (drawable != null) {
                Bitmap bm = drawable.getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    Matrix imageMatrix = layout.getImageViewMatrix();
                    Matrix drawMatrix = new Matrix();
                    drawMatrix.set(imageMatrix);
                    // Both axes use the width ratio. With a view 540 wide and an output 1080 wide
                    // the scale is 2; the layout offset is added before scaling, so an offset of
                    // 100 lands at 200 along with the image.
                    float scale = width / (float) getWidth();
                    drawMatrix.postTranslate(locationRect.left, locationRect.top);
                    drawMatrix.postScale(scale, scale);
                    c.drawBitmap(bm, drawMatrix, null);
                }
            }
        }
        // The mask colour is painted over the whole clip, after the image, so it covers the layout
        // rect only.
        if (layout.isMaskColor()){
            c.drawColor(layout.getMaskColor());
        }
        c.restore();

    }

    /**
     * Delegates to the selected layout's reset; does nothing when there is no overlay or no
     * selection.
     */
    public void resetSelectedLayout() {
        if (selectedLayout != null) {
            final ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
            if (imageLayout != null) {
                imageLayout.resetLayout();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Delegates to the selected layout's refresh; does nothing when there is no overlay or no
     * selection.
     */
    public void updateSelectedLayout() {
        if (selectedLayout != null) {
            final ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
            if (imageLayout != null) {
                imageLayout.refreshLayout();
            }
        }
    }

    /**
     * Exports the collage into an output canvas. For each image layout the matching background
     * images are drawn first, so each sits under its own image, and stickers are drawn last on top
     * of everything; nothing is drawn without a model.
     */
    public void drawLayouts(Canvas canvas, int width, int height) {
        if (layoutData == null)
            return;

        boolean isFilter = false;
        boolean isRound = false;
        boolean isIrregular = false;

        for (ImageLayout layout : layoutData.getImageLayouts()) {
            String layoutName = layout.getName();
            if (layoutData.getBgImageLayouts() != null && layoutData.getBgImageLayouts().size() > 0) {
                for (BgImageLayout bgLayout : layoutData.getBgImageLayouts()) {
                    // Backgrounds are paired to image layouts by name, so a background whose name
                    // matches no image layout is never drawn.
                    if (TextUtils.equals(layoutName, bgLayout.getLayoutName())) {
                        RectF locationRect = new RectF();
                        bgLayout.getLocationRect(locationRect);
                        LayoutUtils layoutUtil = LayoutUtils.getInstance();
                        RectF rect = new RectF(
                                layoutUtil.scaleToOutput(locationRect.left, width, getWidth()),
                                layoutUtil.scaleToOutput(locationRect.top, height, getHeight()),
                                layoutUtil.scaleToOutput(locationRect.right, width, getWidth()),
                                layoutUtil.scaleToOutput(locationRect.bottom, height, getHeight()));

                        Bitmap bm = bgLayout.getBitmap();
                        if (bm != null && !bm.isRecycled()) {//width，height是output的宽，高，getWidth(),是显示容器的宽高，一个比例缩放
                            // The whole background bitmap is stretched into the scaled rect,
                            // regardless of its aspect ratio.
                            canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), rect, null);
                        }
                    }
                }
            }

            if (layout.getGpuFilterType() != GPUFilterType.NOFILTER
                    && layout.getFxGpuFilterType() != GPUFilterType.NOFILTER) {
                isFilter = true;
            }

            if ((layout.getLayoutDraw() instanceof CircularDrawExecutor)
                    || (layout.getLayoutDraw() instanceof RoundRectDrawExecutor)) {
                isRound = true;
            }

            if ((layout.getLayoutDraw() instanceof PathMaskDrawExecutor)) {
                isIrregular = true;
            }
            drawImageLayout(layout, canvas, width, height);
        }

        // Each sticker bitmap is stretched into its location rect, scaled from view space to
        // output space the same way as the backgrounds.
        for (StickerImageLayout stickerImageLayout : layoutData.getStickerLayouts()) {
            RectF locationRect = new RectF();
            stickerImageLayout.getLocationRect(locationRect);
            LayoutUtils layoutUtil = LayoutUtils.getInstance();
            RectF rect = new RectF(
                    layoutUtil.scaleToOutput(locationRect.left, width, getWidth()),
                    layoutUtil.scaleToOutput(locationRect.top, height, getHeight()),
                    layoutUtil.scaleToOutput(locationRect.right, width, getWidth()),
                    layoutUtil.scaleToOutput(locationRect.bottom, height, getHeight()));

            Bitmap bm = stickerImageLayout.getBitmap();
            if (bm != null && !bm.isRecycled()) {//width，height是output的宽，高，getWidth(),是显示容器的宽高，一个比例缩放
                canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), rect, null);
            }
        }

        Map<String, String> map = new HashMap<>();
        if (isFilter) {
            map.put("isFilter", "YES");
        } else {
            map.put("isFilter", "NO");
        }
        if (isRound) {
            map.put("isRound", "YES");
        } else {
            map.put("isRound", "NO");
        }
        if (isIrregular) {
            map.put("isIrregular", "YES");
        } else {
            map.put("isIrregular", "NO");
        }
        if (width == height) {
            map.put("isScale", "1:1");
        } else {
            map.put("isScale", "5:4");
        }
        map = new HashMap<>();
        map.put("templateName", layoutData.getTemplateName());

    }

    /**
     * Moves the tilt shape picked on ACTION_DOWN by one edge per axis, chosen by the sign of the
     * step, then recomputes every group. There is no minimum-size check here, unlike the divider
     * moves.
     */
    public void moveLayouts(float dX, float dY) {
        if (tiltLayout != null) {
            if (dX > 0) {
                tiltLayout.changeRightMobile(dX);
            } else {
                tiltLayout.changeLeftMobile(dX);
            }
            if (dY > 0) {
                tiltLayout.changeBottomMobile(dY);
            } else {
                tiltLayout.changeTopMobile(dY);
            }
            updateLayouts();
        }
    }

    /**
     * Trial-moves every neighbour of the dragged vertical divider on a copy, and moves the divider
     * only if no neighbour would be left at or below the minimum width. For example, if the
     * minimum is 100 and a left block 120 wide receives a step of -30, its trial width of 90
     * blocks the whole step.
     */
    public void moveHorizontally(float dX) {
        LayoutUtils layoutUtil = LayoutUtils.getInstance();
        if (detectorLayout != null) {

            boolean flag1 = true;//flag1即可动
            for (LayoutBase layoutItem1 : detectorLayout.getLeftLayouts()) {//左上角的块
                layoutItem1.getLocationRect(moveRect);
                rectMover.setLocationRect(moveRect);
                // A neighbour that is itself a divider is shifted whole, both edges together, so
                // its width never changes; an image block only has its facing edge moved, so it is
                // resized.
                if (layoutItem1 instanceof VerticalControlLayout) {
                    rectMover.changeLeftMobile(dX);
                    rectMover.changeRightMobile(dX);
                } else {
                    rectMover.changeRightMobile(dX);
                }
                rectMover.getLocationRect(moveRect);
                if (rectMover.getWidth() <= layoutUtil.getMinSize()) {
                    flag1 = false;
                    break;
                }
            }

            // 水平方向上移动
            boolean flag2 = true;//flag2 即可动
            // Right-hand neighbours have their left edge moved by the same step, so a positive
            // step shrinks them.
            for (LayoutBase layoutItem2 : detectorLayout.getRightLayouts()) {//右下角的块
                layoutItem2.getLocationRect(moveRect);
                rectMover.setLocationRect(moveRect);


                if (layoutItem2 instanceof VerticalControlLayout) {
                    rectMover.changeLeftMobile(dX);
                    rectMover.changeRightMobile(dX);
                } else {
                    rectMover.changeLeftMobile(dX);
                }
                rectMover.getLocationRect(moveRect);


                Log.e("detectorLayout", "---width=" + rectMover.getWidth() + "-------minSize="
                        + layoutUtil.getMinSize() + "-------moveRect.right=" + moveRect.right + "-------getScreenWidth=" + layoutUtil.getScreenWidth());
                if (rectMover.getWidth() <= layoutUtil.getMinSize()) {
                    flag2 = false;
                    break;
                }
            }

            // The divider moves only when both sides pass; a rejected step is lost, because
            // touchPoint advances anyway.
            if (flag1 && flag2) {
                if (dX > 0) {
                    detectorLayout.changeRightMobile(dX);
                } else {
                    detectorLayout.changeLeftMobile(dX);
                }
            }
        }
    }

    /**
     * Same rule as moveHorizontally on the vertical axis: neighbours above have their bottom edge
     * moved and those below their top edge, and any height at or below the minimum cancels the
     * step.
     */
    public void moveVertically(float dY) {
        LayoutUtils layoutUtil = LayoutUtils.getInstance();
        if (hitLayout != null) {
            boolean flag1 = true;
            for (LayoutBase layoutItem1 : hitLayout.getTopLayouts()) {//上边缘的图形块，所有得
                layoutItem1.getLocationRect(moveRect);

                rectMover.setLocationRect(moveRect);

                // A neighbouring divider is shifted whole, both edges together, so its height
                // stays constant during the trial.
                if (layoutItem1 instanceof HorizontalControlLayout) {
                    rectMover.changeBottomMobile(dY);
                    rectMover.changeTopMobile(dY);
                } else {
                    rectMover.changeBottomMobile(dY);
                }
                rectMover.getLocationRect(moveRect);
                if (rectMover.getHeight() <= layoutUtil.getMinSize()) {
                    flag1 = false;
                    break;
                }
            }
            // 垂直方向上移动
            boolean flag2 = true;
            for (LayoutBase layoutItem2 : hitLayout.getBottomLayouts()) {//下边缘的图形块，所有得
                layoutItem2.getLocationRect(moveRect);
                rectMover.setLocationRect(moveRect);
                if (layoutItem2 instanceof HorizontalControlLayout) {
                    rectMover.changeBottomMobile(dY);
                    rectMover.changeTopMobile(dY);
                } else {
                    rectMover.changeTopMobile(dY);
                }
                rectMover.getLocationRect(moveRect);
                if (rectMover.getHeight() <= layoutUtil.getMinSize()) {
                    flag2 = false;
                    break;
                }
            }
            if (flag1 && flag2) {
                if (dY > 0) {
                    hitLayout.changeBottomMobile(dY);
                } else {
                    hitLayout.changeTopMobile(dY);
                }
            }
        }
    }

    /**
     * Pans the selected image by 1% of the layout's size: a layout 500 wide moves 5 pixels left or
     * right. It expects an image layout to be selected whenever the overlay exists.
     */
    public void nudgeSelectedLayout(Direction direction) {
        if (selectedLayout != null) {
            ImageLayout selectedImageLayout = selectedLayout.getSelectedImageLayout();
            float dX = 0.0f;
            float dY = 0.0f;

            switch (direction) {
                case LEFT:
                    dX = -selectedImageLayout.getWidth();
                    dX = 0.01f * dX;
                    break;
                case RIGHT:
                    dX = selectedImageLayout.getWidth();
                    dX = 0.01f * dX;
                    break;
                case BOTTOM:
                    dY = selectedImageLayout.getHeight();
                    dY = 0.01f * dY;
                    break;
                case TOP:
                    dY = -selectedImageLayout.getHeight();
                    dY = 0.01f * dY;
            }
            selectedImageLayout.panBy(dX, dY);
        }
    }

    /**
     * Replaces the selected image with a copy rotated 90 degrees about its centre, so an 800x600
     * bitmap becomes 600x800; the layout's display matrix is reused for the new bitmap.
     */
    public void rotateSelectedImage() {
        if (selectedLayout != null) {
            ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
            if (imageLayout != null) {
                Bitmap bitmapsrc = imageLayout.getmBitmap();
                if (bitmapsrc != null && !bitmapsrc.isRecycled()) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90, bitmapsrc.getWidth() / 2,
                            bitmapsrc.getHeight() / 2);

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapsrc, 0, 0,
                            bitmapsrc.getWidth(), bitmapsrc.getHeight(), matrix,
                            true);
                    // The old bitmap is detached from the view before it is recycled, so the view
                    // never holds a recycled bitmap, and it is recycled only when createBitmap
                    // returned a new object.
                    if (bitmapsrc != rotatedBitmap && !bitmapsrc.isRecycled()) {
                        imageLayout.setImageBitmap(null);
                        bitmapsrc.recycle();
                    }

                    // 0.1 and 4 are the minimum and maximum zoom passed to the image view along
                    // with the rotated bitmap.
                    imageLayout.setImageBitmap(rotatedBitmap, imageLayout.getDisplayMatrix(), 0.1f, 4f);
                }
            }
        }
    }

    /** Mirrors the selected cell's photo left to right, keeping its pan and zoom. */
    public void flipHorizontal() {
        flipSelectedImage(-1, 1);
    }

    /** Mirrors the selected cell's photo top to bottom, keeping its pan and zoom. */
    public void flipVertical() {
        flipSelectedImage(1, -1);
    }

    private void flipSelectedImage(float sx, float sy) {
        if (selectedLayout != null) {
            ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
            if (imageLayout != null) {
                Bitmap bitmapsrc = imageLayout.getmBitmap();
                if (bitmapsrc != null && !bitmapsrc.isRecycled()) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy, bitmapsrc.getWidth() / 2f, bitmapsrc.getHeight() / 2f);
                    Bitmap flipped = Bitmap.createBitmap(bitmapsrc, 0, 0, bitmapsrc.getWidth(),
                            bitmapsrc.getHeight(), matrix, true);
                    if (bitmapsrc != flipped) {
                        imageLayout.setImageBitmap(null);
                        bitmapsrc.recycle();
                    }
                    imageLayout.setImageBitmap(flipped, imageLayout.getDisplayMatrix(), 0.1f, 4f);
                }
            }
        }
    }

    /**
     * Adds 0.15 to the current scale, animated over 100 ms, so 1.0 becomes 1.15; the image view's
     * own limits apply.
     */
    public void zoomIn() {
        if (selectedLayout != null) {
            ImageViewTouchBase layout = selectedLayout.getSelectedImageLayout();
            if (layout != null) {
                layout.zoomTo(layout.getScale() + 0.15f, 100);
            }
        }
    }

    /**
     * Subtracts 0.15 from the current scale, animated over 100 ms, so 1.0 becomes 0.85; the image
     * view's own limits apply.
     */
    public void zoomOut() {
        if (selectedLayout != null) {
            ImageViewTouchBase layout = selectedLayout.getSelectedImageLayout();
            if (layout != null) {
                layout.zoomTo(layout.getScale() - 0.15f, 100);
            }
        }
    }

    // 按比例缩放所有图片块、分割线和控制层的位置
    public void moveAllLayouts(float scaleX, float scaleY) {
        LayoutUtils layoutUtil = LayoutUtils.getInstance();
        // Returns without scaling anything when no LayoutUtil instance is available.
        if (layoutUtil == null) {
            return;
        }

        // One scratch rect is reused by all three loops; every get overwrites it before it is
        // used.
        RectF filledRect = new RectF();
        for (ImageLayout item : layoutData.getImageLayouts()) {
            // Line-path layouts scale their own path; every other image layout has its location
            // rect scaled and written back.
            if(item instanceof LinePathImageLayout){
                LinePathImageLayout pathImageLayout=(LinePathImageLayout)item;
                pathImageLayout.scalePath(scaleX,scaleY);
            }else{
                item.getLocationRect(filledRect);
                layoutUtil.scaleRect(filledRect, scaleX, scaleY);
                item.setLocationRect(filledRect);
            }
        }

        // Horizontal dividers keep their thickness: only the centre y is scaled, then the rect is
        // rebuilt around it. If scaleCenter maps 300 to 150, a 10-high divider spanning 295 to 305
        // ends up spanning 145 to 155.
        for (HorizontalControlLayout item : layoutData.getSwitchableLayouts()) {
            item.getLocationRect(filledRect);
            float y = filledRect.top + (filledRect.height() / 2);
            y = layoutUtil.scaleCenter(y, scaleY);
            float h = filledRect.height() / 2;
            filledRect.top = y - h;
            filledRect.bottom = y + h;
            item.setLocationRect(filledRect);
        }
        // Vertical dividers likewise keep their width, and only the centre x is scaled.
        for (VerticalControlLayout item : layoutData.getDetectorLayouts()) {
            item.getLocationRect(filledRect);
            float x = filledRect.left + (filledRect.width() / 2);
            x = layoutUtil.scaleCenter(x, scaleX);
            float w = filledRect.width() / 2;
            filledRect.left = x - w;
            filledRect.right = x + w;
            item.setLocationRect(filledRect);
        }
        // The hint layer is scaled too, so its controls stay on the moved dividers.
        if (hintLayout != null) {
            hintLayout.scaleHorizontal(scaleX);
        }
        if (hintLayout != null) {
            hintLayout.scaleVertical(scaleY);
        }
    }

    // 按新的外边距和尺寸缩放整个拼图
    public void resizeLayout(float padding, float w, float h) {
        // Does nothing without a model or a padding config; otherwise it stores the new outer
        // padding before resizing.
        if (layoutData == null) {
            return;
        }
        PaddingConfig paddingConfig = layoutData.getPaddingConfig();
        if (paddingConfig == null) {
            return;
        }
        paddingConfig.setOuterPadding(padding);

        // The converted padding is doubled because it is taken from both sides of each dimension.
        padding = LayoutUtils.getInstance().convertPadding(padding) * 2;
        w -= padding;
        h -= padding;

        LayoutParams p = (LayoutParams) getLayoutParams();
        // The first call after a model change takes the current layout params as the base; every
        // later call scales relative to the size set by the previous call. For example, params
        // 1000 wide and a target of 900 scale by 0.9, and a following 800 scales by 800/900.
        if (originalSize == null) {
            originalSize = new PointF(p.width, p.height);
        }

        float sx = originalSize.x;
        float sy = originalSize.y;
        originalSize.set(w, h);

        moveAllLayouts(w / sx, h / sy);

        p.width = (int) w;
        p.height = (int) h;
        setLayoutParams(p);

    }

    /**
     * Last applied size, which is the base for the next resizeLayout ratio; setLayoutPuzzle clears
     * it.
     */
    private PointF originalSize;

    public void setFlurryAgentListener(AgentListener listener) {
    }

    /**
     * When the padding is adjustable, stores the raw value, converts it, and applies it to every
     * image layout and tilt shape; a relayout is requested even when the padding is not
     * adjustable.
     */
    public void setLayoutPadding(float value) {
        PaddingConfig paddingConfig = layoutData.getPaddingConfig();
        if (paddingConfig.isAdjustable()) {
            paddingConfig.setPadding(value);

            LayoutUtils layoutUtil = LayoutUtils.getInstance();
            value = layoutUtil.convertPadding(value);

            for (ImageLayout layout : layoutData.getImageLayouts()) {
                layout.setPaddingLayout(value);
            }

            if (layoutData.getTiltLayouts() != null) {
                for (TiltControlLayout layout : layoutData.getTiltLayouts()) {
                    layout.setPadding(value);
                }
            }
        }

        requestLayout();// 触发onLayout(boolean, int, int, int, int)
    }

    /**
     * Tears down the previous model's views, then builds the view tree for the new one. Passing
     * null only clears. Background views are added just before their image layout and stickers
     * after all images, so each draws above the ones before it.
     */
    public void setLayoutPuzzle(LayoutPuzzle layoutData) {
        LayoutPuzzle old = this.layoutData;
        if (old != null) {
            originalSize = null;

            for (BgImageLayout item : old.getBgImageLayouts()) {
                item.release();
            }
            // At this point the field still holds the old model, so these loops act on the old
            // layouts.
            for (ImageLayout item : this.layoutData.getImageLayouts()) {
                if(item!=null){
                    item.setVisibility(View.INVISIBLE);
                }
            }
            for (StickerImageLayout item : this.layoutData.getStickerLayouts()) {
                item.release();
            }
            // Removing all children also drops the old overlay and hint views when they were
            // hosted here; an external container is emptied separately.
            removeAllViews();
            selectedLayout = null;
            if(selectedLayoutCan!=null){
                selectedLayoutCan.removeAllViews();
            }
            hintLayout = null;
        }

        this.layoutData = layoutData;
        if (this.layoutData == null) {
            return;
        }
        pressed = false;
        // The view registers itself as the model's selection listener and also, in the loop below,
        // as each image layout's listener.
        this.layoutData.setSelectedLayoutListener(this);

        for (ImageLayout layout : layoutData.getImageLayouts()) {
            String layoutName = layout.getName();
            if (layoutData.getBgImageLayouts() != null && layoutData.getBgImageLayouts().size() > 0) {
                for (BgImageLayout bgLayout : layoutData.getBgImageLayouts()) {
                    if (TextUtils.equals(layoutName, bgLayout.getLayoutName())) {
                        bgLayout.load();
                        addView(bgLayout);
                    }
                }
            }

            // This rect is filled but not read in this method.
            RectF rect = new RectF();
            layout.getLocationRect(rect);
            addView(layout);
            layout.setSelectedLayoutListener(this);

        }


        for (StickerImageLayout layout : this.layoutData.getStickerLayouts()) {
            layout.load();
            addView(layout);
        }
        // The overlay starts hidden; it is shown by onLayoutSelected or onLayoutTapped.
        selectedLayout = new SelectedLayout(getContext());
        selectedLayout.setLayoutPuzzle(this.layoutData);
        selectedLayout.setVisibility(View.INVISIBLE);

        hintLayout = new HintControlLayout(getContext(), this.layoutData);
        // The external container, when set, must be given before this call to host the overlay and
        // the hint layer.
        if(selectedLayoutCan!=null){
            selectedLayoutCan.addView(selectedLayout);
            selectedLayoutCan.addView(hintLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }else{
            addView(selectedLayout);
            addView(hintLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Runs 500 ms later and reads the field, not the parameter, so it acts on whatever model
        // is current at that time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (CollageView.this.layoutData != null && CollageView.this.layoutData.getLayoutGroups() != null) {
                    updateLayouts();
                    requestLayout();
                }
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            // Captures the hint layer created by this call; if another setLayoutPuzzle has
            // replaced it by the time this runs, the task leaves the new one alone.
            private HintControlLayout hint = hintLayout;

            @Override
            public void run() {
                // After 3000 ms the hint hides, unless a divider was pressed or a layout is
                // selected.
                if (!pressed && hintLayout != null&& selectedLayout != null && hint == hintLayout) {
                    if (selectedLayout.getVisibility() != View.VISIBLE){
                        hintLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, 3000);
        invalidate();
    }

    /**
     * When padding is adjustable, stores the rounding amount. A value of 0 removes every
     * RoundRectDrawExecutor; a non-zero value gives draw-less layouts a RoundRectDrawExecutor and then pushes
     * the scale to all of them. Path layouts also receive the value, and the groups are recomputed
     * because their shapes can change.
     */
    public void setLayoutRound(float value) {
        PaddingConfig paddingConfig = layoutData.getPaddingConfig();
        if (paddingConfig.isAdjustable()) {
            roundScale = value;

            if (value == 0) {
                for (ImageLayout layout : layoutData.getImageLayouts()) {
                    if (layout.getLayoutDraw() instanceof RoundRectDrawExecutor) {
                        layout.setLayoutDraw(null);
                        layout.invalidate();
                    }
                }

            } else {
                // Only layouts with no draw get a RoundRectDrawExecutor, so existing path or basic draws
                // are kept.
                for (ImageLayout layout : layoutData.getImageLayouts()) {
                    LayoutDrawInterface draw = layout.getLayoutDraw();
                    if (draw == null) {
                        RoundRectDrawExecutor roundLayoutDraw = new RoundRectDrawExecutor(layout);
                        roundLayoutDraw.setBackgroundColor(layoutData.getBackgroundColor());
                        layout.setLayoutDraw(roundLayoutDraw);
                    }
                }

                for (ImageLayout layout : layoutData.getImageLayouts()) {
                    LayoutDrawInterface draw = layout.getLayoutDraw();
                    if(draw instanceof RoundRectDrawExecutor) {
                        ((RoundRectDrawExecutor)draw).setRoundScale(roundScale);
                        layout.invalidate();
                    }
                }
            }

            //如果是LinePathImageLayout  需要重新更新排版
            for(ImageLayout imageLayout:layoutData.getImageLayouts()){
                if(imageLayout instanceof LinePathImageLayout){
                    LinePathImageLayout linePathImageLayout=(LinePathImageLayout)imageLayout;
                    linePathImageLayout.setLayoutRound(value);
                }
                if(imageLayout instanceof ShapePathImageLayout){
                    ShapePathImageLayout shapePathImageLayout=(ShapePathImageLayout)imageLayout;
                    shapePathImageLayout.setLayoutRound(value);
                }
                if(imageLayout instanceof SpecialShapePathImageLayout){
                    SpecialShapePathImageLayout specialShapePathImageLayout=(SpecialShapePathImageLayout)imageLayout;
                    specialShapePathImageLayout.setLayoutRound(value);
                }
            }
            // The groups are recomputed after the path layouts have taken the new value, so the
            // recomputation sees the new shapes.
            if (layoutData.getLayoutGroups() != null) {
                updateLayouts();
            }

        }
    }

    /**
     * Only stores the value; existing draws are unchanged until updateLayoutDraw or setLayoutRound
     * runs.
     */
    public void setLayoutRoundScale(float roundScale) {
        this.roundScale = roundScale;
    }

    /**
     * Must be set before setLayoutPuzzle for the overlay and hint layer to be placed in this
     * container.
     */
    public void setSelectedLayoutCan(RelativeLayout selectedLayoutCan) {
        this.selectedLayoutCan = selectedLayoutCan;
    }

    /**
     * Applies only while a layout is shown as selected. -1 turns the mask off; any other value
     * becomes the mask colour. Opaque white is also -1 as an ARGB int, so passing it clears the
     * mask.
     */
    public void setSeletLayoutColor(int color) {
        if (selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE) {
            ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
            if (imageLayout != null) {
                if (color == -1) {
                    imageLayout.setIsMaskColor(false);
                } else {
                    imageLayout.setIsMaskColor(true);
                    imageLayout.setMaskColor(color);
                }

                imageLayout.invalidate();
            }
        }
    }
}

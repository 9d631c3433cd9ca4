package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.LayoutDrawInterface;
import mobi.alriro.lib.collage.SwitchLedsLayout;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * One photo cell of a collage: an image view placed at locationRect inside the collage view, the
 * photo panned and zoomed inside it. Edges move when a bar next to it is dragged. A draw executor
 * (circle, round rect, mask ...) may draw the cell instead of the plain image.
 */
public class ImageLayout extends ImageViewTouchBase implements LayoutBase {

    /** Told when the user touches a cell. */
    public interface LayoutSelectedListener {
        void onLayoutSelected(ImageLayout layout);

        void onLayoutTapped(ImageLayout layout);

        void onLayoutDeselected(ImageLayout layout);
    }

    protected String name;
    protected final RectF locationRect = new RectF();
    /** The model of the builder that made the cell (LayoutPuzzle, Puzzle or CollageModel). */
    protected Object layoutPuzzle;
    protected ImageExtras imageExtras;
    protected LayoutDrawInterface layoutDraw;
    protected Bitmap mBitmap;
    private Uri oriImageUri;
    private String oriImagePath;
    private int imageSize;
    private GPUFilterType gpuFilterType = GPUFilterType.NOFILTER;
    private GPUFilterType fxGpuFilterType = GPUFilterType.NOFILTER;
    private boolean isMaskColor;
    private int maskColor;
    private boolean isAvoid;
    private boolean freeMove;
    private boolean round;
    private int point;
    private float paddingLayout;
    private Object layoutListener;
    private LayoutSelectedListener selectedLayoutListener;
    protected final List<LayoutBase> leftLayouts = new ArrayList<>();
    protected final List<LayoutBase> rightLayouts = new ArrayList<>();
    protected final List<LayoutBase> topLayouts = new ArrayList<>();
    protected final List<LayoutBase> bottomLayouts = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private boolean scrolling;

    public ImageLayout(Context context) {
        super(context);
        setDisplayType(DisplayType.FIT_TO_SCREEN);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (selectedLayoutListener != null) selectedLayoutListener.onLayoutTapped(ImageLayout.this);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrolling = true;
                panBy(-dx, -dy);
                return true;
            }
        });
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Places the cell (collage view pixels) and lays the view out there. */
    @Override
    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
        applyLocation();
    }

    @Override
    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    /** The place shrunk by the inner padding, where the photo is shown. */
    public void getShowLocationRect(RectF rect) {
        rect.set(locationRect.left + paddingLayout, locationRect.top + paddingLayout,
                locationRect.right - paddingLayout, locationRect.bottom - paddingLayout);
    }

    /** Same as the shown place. */
    public void getImageRect(RectF rect) {
        getShowLocationRect(rect);
    }

    /**
     * The zoom library takes the view's place in its parent as its viewport, which puts the cell's
     * left/top into the image matrix; the matrix is kept the cell's own (its drawers add the place).
     */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        super.onViewPortChanged(0, 0, right - left, bottom - top);
    }

    /** Sets the view's size and margins from the shown place. */
    protected void applyLocation() {
        RectF show = new RectF();
        getShowLocationRect(show);
        ViewGroup.LayoutParams lp = getLayoutParams();
        RelativeLayout.LayoutParams rlp = lp instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) lp
                : new RelativeLayout.LayoutParams(0, 0);
        rlp.width = Math.max(1, Math.round(show.width()));
        rlp.height = Math.max(1, Math.round(show.height()));
        rlp.leftMargin = Math.round(show.left);
        rlp.topMargin = Math.round(show.top);
        setLayoutParams(rlp);
    }

    @Override
    public void changeTopMobile(float v) {
        locationRect.top += v;
        applyLocation();
    }

    @Override
    public void changeLeftMobile(float v) {
        locationRect.left += v;
        applyLocation();
    }

    @Override
    public void changeRightMobile(float v) {
        locationRect.right += v;
        applyLocation();
    }

    @Override
    public void changeBottomMobile(float v) {
        locationRect.bottom += v;
        applyLocation();
    }

    @Override
    public void addLeftLayout(LayoutBase layout) {
        leftLayouts.add(layout);
    }

    @Override
    public void addRightLayout(LayoutBase layout) {
        rightLayouts.add(layout);
    }

    @Override
    public void addTopLayout(LayoutBase layout) {
        topLayouts.add(layout);
    }

    @Override
    public void addBottomLayout(LayoutBase layout) {
        bottomLayouts.add(layout);
    }

    @Override
    public float centreDistance(LayoutBase layout) {
        RectF r = new RectF();
        layout.getLocationRect(r);
        return (float) Math.hypot(r.centerX() - locationRect.centerX(), r.centerY() - locationRect.centerY());
    }

    @Override
    public boolean contains(float x, float y) {
        return locationRect.contains(x, y);
    }

    /** Whether the collage-view point lies in this cell. */
    public boolean containsPoint(float x, float y) {
        return contains(x, y);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap, matrix, minZoom, maxZoom);
    }

    /** Replaces the photo (a new icon or filtered copy), placed by matrix (null fits the cell). */
    public void updateImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        setImageBitmap(bitmap, matrix, minZoom, maxZoom);
    }

    /** Replaces the photo keeping the given pan/zoom matrix. */
    public void setBitmapWithMatrix(Bitmap bitmap, Matrix matrix) {
        setImageBitmap(bitmap, matrix, -1, -1);
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /** Moves the photo inside the cell. */
    public void panBy(float dx, float dy) {
        scrollBy(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
            if (selectedLayoutListener != null) selectedLayoutListener.onLayoutSelected(this);
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layoutDraw != null) {
            layoutDraw.drawInView(canvas);
        } else {
            super.onDraw(canvas);
            if (isAvoid) canvas.drawColor(0x99000000);
            if (isMaskColor) canvas.drawColor(maskColor);
        }
    }

    /** Draws the cell into an output bitmap canvas of outWidth x outHeight. */
    public void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int screenWidth, int screenHeight) {
        if (layoutDraw != null) {
            layoutDraw.drawInBitmap(canvas, outWidth, outHeight, screenWidth, screenHeight);
            return;
        }
        if (mBitmap == null || mBitmap.isRecycled()) return;
        RectF show = new RectF();
        getShowLocationRect(show);
        Matrix m = new Matrix(getImageViewMatrix());
        m.postTranslate(show.left, show.top);
        m.postScale((float) outWidth / screenWidth, (float) outHeight / screenHeight);
        int save = canvas.save();
        canvas.clipRect(show.left * outWidth / screenWidth, show.top * outHeight / screenHeight,
                show.right * outWidth / screenWidth, show.bottom * outHeight / screenHeight);
        canvas.drawBitmap(mBitmap, m, null);
        canvas.restoreToCount(save);
    }

    /** A floating copy of this cell to drag onto another one (swap photos). */
    public SwitchLedsLayout clonetoSwitchLeds() {
        return new SwitchLedsLayout(getContext(), this);
    }

    /** Puts the photo back to fit the cell. */
    public void resetLayout() {
        resetDisplay();
        invalidate();
    }

    /** Lays the view out again after its place changed. */
    public void refreshLayout() {
        applyLocation();
        invalidate();
    }

    public void setLayoutDraw(LayoutDrawInterface layoutDraw) {
        this.layoutDraw = layoutDraw;
        invalidate();
    }

    public LayoutDrawInterface getLayoutDraw() {
        return layoutDraw;
    }

    /** Keeps the model of the collage the cell belongs to (whichever builder made it). */
    public void setLayoutPuzzle(Object layoutPuzzle) {
        this.layoutPuzzle = layoutPuzzle;
    }

    public Object getLayoutPuzzle() {
        return layoutPuzzle;
    }

    public void setImageExtras(ImageExtras imageExtras) {
        this.imageExtras = imageExtras;
    }

    public ImageExtras getImageExtras() {
        return imageExtras;
    }

    public Uri getOriImageUri() {
        return oriImageUri;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.oriImageUri = oriImageUri;
    }

    public String getOriImagePath() {
        return oriImagePath;
    }

    public void setOriImagePath(String oriImagePath) {
        this.oriImagePath = oriImagePath;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public GPUFilterType getFxGpuFilterType() {
        return fxGpuFilterType;
    }

    public void setFxGpuFilterType(GPUFilterType fxGpuFilterType) {
        this.fxGpuFilterType = fxGpuFilterType;
    }

    public boolean isMaskColor() {
        return isMaskColor;
    }

    public void setIsMaskColor(boolean isMaskColor) {
        this.isMaskColor = isMaskColor;
        invalidate();
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /** True while another cell is dragged over this one (darkened). */
    public boolean isAvoid() {
        return isAvoid;
    }

    public void setIsAvoid(boolean isAvoid) {
        this.isAvoid = isAvoid;
        invalidate();
    }

    public boolean isFreeMove() {
        return freeMove;
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
    }

    /** Number of fingers on the cell. */
    public void setPoint(int point) {
        this.point = point;
    }

    /** Inner padding (px) between the cell edge and the photo. */
    public void setPaddingLayout(float paddingLayout) {
        this.paddingLayout = paddingLayout;
        applyLocation();
    }

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public void setLayoutListener(Object layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setSelectedLayoutListener(LayoutSelectedListener listener) {
        this.selectedLayoutListener = listener;
    }
}

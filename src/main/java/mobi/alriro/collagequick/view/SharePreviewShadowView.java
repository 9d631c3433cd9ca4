/*
 * Keeps a rounded-rectangle shadow matched to the on-screen bounds of the sibling ImageView with
 * id img_save. On attach, the view finds that image in its parent and registers a pre-draw
 * listener on it. Every pre-draw and size change then recomputes where the drawable actually
 * appears, and only when that rectangle changes does it reconfigure shadowRect and invalidate.
 * Detaching removes the listener, and shouldDrawShadow gates onDraw so nothing is painted until a
 * valid rectangle has been applied.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import util.DensityUtil;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.shadow.ShadowRect;
import mobi.alriro.collagequick.shadow.ZDepthParam;

/**
 * Draws a translucent gray drop shadow around the visible image content
 * on the share preview card.
 */
public class SharePreviewShadowView extends View {

    private static final int SHADOW_COLOR = Color.parseColor("#B3ADADAD");

    private final ShadowRect shadowRect = new ShadowRect();
    private final ZDepthParam param = new ZDepthParam();

    private ImageView targetImageView;
    private boolean shouldDrawShadow;
    /**
     * Scratch rect returned by resolveImageDisplayRect; callers must copy it before the next call
     * reuses it, as lastAppliedRect.set does.
     */
    private final RectF mappedRect = new RectF();
    private final RectF lastAppliedRect = new RectF();
    /**
     * Guards the comparison with lastAppliedRect, which starts empty, so the first valid rect is
     * always applied.
     */
    private boolean hasAppliedRect;

    private final ViewTreeObserver.OnPreDrawListener targetPreDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true lets the pending frame draw; invalidation happens only when
                    // the rect changed, so this does not trigger endless redraws.
                    updateShadowFromImage();
                    return true;
                }
            };

    public SharePreviewShadowView(Context context) {
        super(context);
        init();
    }

    public SharePreviewShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SharePreviewShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Uses a software layer for the whole life of the view, so shadowRect always paints on a
        // software-backed canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Binds at most once per attachment, because an already bound target returns early. The image
     * is looked up only in the direct parent; if it is missing or is not an ImageView, the next
     * updateShadowFromImage tries again.
     */
    private void bindTargetImageView() {
        if (targetImageView != null) {
            return;
        }

        View parent = (View) getParent();
        if (parent == null) {
            return;
        }

        View image = parent.findViewById(R.id.img_save);
        if (image instanceof ImageView) {
            targetImageView = (ImageView) image;
            ViewTreeObserver observer = targetImageView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnPreDrawListener(targetPreDrawListener);
            }
            updateShadowFromImage();
        }
    }

    /**
     * The listener is removed only while the observer is alive, but the reference is cleared
     * either way so a later attach binds again.
     */
    private void unbindTargetImageView() {
        if (targetImageView == null) {
            return;
        }
        ViewTreeObserver observer = targetImageView.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(targetPreDrawListener);
        }
        targetImageView = null;
    }

    private void updateShadowFromImage() {
        // Until this view has a size, the clamp in resolveImageDisplayRect has nothing to clamp
        // to, so the work waits for onSizeChanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (targetImageView == null) {
            bindTargetImageView();
        }

        RectF imageRect = resolveImageDisplayRect();

        // With no usable image, the cached rect is dropped so it will be reapplied later, and a
        // visible shadow is hidden with a single redraw.
        if (imageRect == null) {
            hasAppliedRect = false;
            if (shouldDrawShadow) {
                shouldDrawShadow = false;
                invalidate();
            }
            return;
        }

        if (hasAppliedRect && lastAppliedRect.equals(imageRect)) {
            return;
        }

        // Zero Y offsets and an equal 16dp blur on both layers spread the shadow evenly around all
        // four edges.
        int blurRadius = DensityUtil.dpToPx(getContext(), 16);
        int roundSize = DensityUtil.dpToPx(getContext(), 2);

        param.mAlphaTopShadow = Color.alpha(SHADOW_COLOR);
        param.mAlphaBottomShadow = Color.alpha(SHADOW_COLOR);
        param.mOffsetYTopShadowPx = 0;
        param.mOffsetYBottomShadowPx = 0;
        param.mBlurTopShadowPx = blurRadius;
        param.mBlurBottomShadowPx = blurRadius;

        int imageLeft = Math.round(imageRect.left);
        int imageTop = Math.round(imageRect.top);
        int imageRight = Math.round(imageRect.right);
        int imageBottom = Math.round(imageRect.bottom);

        // Rounding can collapse a thin rect: left 10.2 and right 10.4 both become 10. The update
        // is then skipped without changing the current state.
        if (imageRight <= imageLeft || imageBottom <= imageTop) {
            return;
        }

        shadowRect.setRoundSize(roundSize);
        shadowRect.setShadowColor(SHADOW_COLOR);
        shadowRect.setParameter(param, imageLeft, imageTop, imageRight, imageBottom);

        lastAppliedRect.set(imageRect);
        hasAppliedRect = true;
        shouldDrawShadow = true;
        invalidate();
    }

    private RectF resolveImageDisplayRect() {
        if (targetImageView == null) {
            return null;
        }

        Drawable drawable = targetImageView.getDrawable();
        if (drawable == null) {
            return null;
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return null;
        }

        if (targetImageView.getWidth() <= 0 || targetImageView.getHeight() <= 0) {
            return null;
        }

        // Mapping the intrinsic bounds through the image matrix gives where the picture is drawn
        // inside the ImageView; 200 by 100 scaled 2x becomes 400 by 200. Adding the ImageView's
        // left and top plus its padding, say 20 and 30 in total, gives 20,30,420,230. That is
        // then clamped to this view's bounds, so right 420 becomes 400 when the width is 400.
        mappedRect.set(0f, 0f, intrinsicWidth, intrinsicHeight);
        targetImageView.getImageMatrix().mapRect(mappedRect);
        mappedRect.offset(targetImageView.getLeft() + targetImageView.getPaddingLeft(),
                targetImageView.getTop() + targetImageView.getPaddingTop());
        mappedRect.left = Math.max(0f, mappedRect.left);
        mappedRect.top = Math.max(0f, mappedRect.top);
        mappedRect.right = Math.min(getWidth(), mappedRect.right);
        mappedRect.bottom = Math.min(getHeight(), mappedRect.bottom);

        // An image that is fully clipped produces no shadow.
        if (mappedRect.right <= mappedRect.left || mappedRect.bottom <= mappedRect.top) {
            return null;
        }

        return mappedRect;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindTargetImageView();
    }

    @Override
    protected void onDetachedFromWindow() {
        unbindTargetImageView();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (shouldDrawShadow) {
            shadowRect.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the clamp bounds and lets an update that was skipped at zero size
        // run.
        updateShadowFromImage();
    }
}

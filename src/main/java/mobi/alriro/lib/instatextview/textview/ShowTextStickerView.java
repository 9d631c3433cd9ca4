/*
 * Every method that reaches the canvas first checks that one was set. Until setStickerCanvasView
 * is called, addTextView and showStickers do nothing and getStickerCount reports 0.
 */
package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.text.sticker.core.SmallTextSticker;
import mobi.alriro.lib.sticker.view.StickerCanvasView;

/**
 * Puts the text the editor finished onto a sticker canvas (the editor's host hands its own with
 * setStickerCanvasView): the text becomes a SmallTextSticker fitted into five sixths of the canvas
 * and centred.
 */
public class ShowTextStickerView extends FrameLayout {
    private StickerCanvasView stickerCanvasView;

    public ShowTextStickerView(Context context) {
        super(context);
    }

    public ShowTextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerCanvasView(StickerCanvasView stickerCanvasView) {
        this.stickerCanvasView = stickerCanvasView;
    }

    public StickerCanvasView getStickerCanvasView() {
        return stickerCanvasView;
    }

    public void setIsTouchResult(boolean touchResult) {
        if (stickerCanvasView != null) {
            stickerCanvasView.setTouchResult(touchResult);
        }
    }

    public int getStickerCount() {
        return stickerCanvasView != null ? stickerCanvasView.getStickersCount() : 0;
    }

    public void addTextView(TextDrawer textDrawer) {
        // Null, empty or whitespace-only text adds no sticker.
        if (stickerCanvasView == null || textDrawer == null || textDrawer.getTextString() == null
                || textDrawer.getTextString().trim().length() == 0) {
            return;
        }
        int w = stickerCanvasView.getWidth();
        int h = stickerCanvasView.getHeight();
        SmallTextSticker sticker = new SmallTextSticker(textDrawer, w);
        // The bitmap is drawn before sw and sh are read, so the fit below uses the drawn text's
        // size.
        sticker.updateBitmap();
        float sw = sticker.getWidth();
        float sh = sticker.getHeight();
        float scale = 1;
        if (w > 0 && h > 0) {
            // The scale never exceeds 1, so small text keeps its size. For example, with a 600x900
            // canvas and a 1000x200 sticker, 500/1000=0.5 and 750/200=3.75, so the scale is 0.5.
            // If the canvas has no size yet, the scale stays 1.
            scale = Math.min(1, Math.min(w * 5 / 6f / sw, h * 5 / 6f / sh));
        }
        Matrix view = new Matrix();
        view.setScale(scale, scale);
        // The translation is applied after the scale, which centres the scaled sticker. In the
        // example the sticker is 500x100, so it moves (600-500)/2=50 right and (900-100)/2=400
        // down.
        view.postTranslate((w - sw * scale) / 2, (h - sh * scale) / 2);
        stickerCanvasView.addTextSticker(sticker, new Matrix(), view, new Matrix());
        // The unscaled bitmap size is passed, truncated to whole pixels.
        stickerCanvasView.replaceCurrentStickerSize((int) sw, (int) sh);
        showStickers();
    }

    /** Shows the canvas again (the host hides it while the editor is open) and redraws it. */
    public void showStickers() {
        if (stickerCanvasView != null) {
            stickerCanvasView.setVisibility(View.VISIBLE);
            stickerCanvasView.onShow();
        }
    }
}

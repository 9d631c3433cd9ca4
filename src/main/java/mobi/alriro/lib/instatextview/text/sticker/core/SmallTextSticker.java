package mobi.alriro.lib.instatextview.text.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sticker.core.Sticker;

/**
 * A text sticker: its bitmap is the TextDrawer's text drawn at the drawer's content size.
 * updateBitmap redraws it after the text or style changed; with the border shown, a dashed frame
 * is drawn around it on the canvas.
 */
public class SmallTextSticker extends Sticker {
    private final TextDrawer textDrawer;
    private boolean isShowBorder = false;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmallTextSticker(TextDrawer textDrawer, int screenWidth) {
        super(screenWidth);
        this.textDrawer = textDrawer;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /** Redraws the text into a new bitmap the size of the drawer's content rect. */
    public void updateBitmap() {
        textDrawer.updateData();
        Rect content = textDrawer.getContentRect();
        Rect text = textDrawer.getTextContentRect();
        Bitmap old = bitmap;
        Bitmap result = Bitmap.createBitmap(Math.max(1, content.width()), Math.max(1, content.height()),
                Bitmap.Config.ARGB_8888);
        textDrawer.drawInCanvas(new Canvas(result), (content.width() - text.width()) / 2,
                (content.height() - text.height()) / 2);
        setBitmap(result);
        if (old != null && old != result && !old.isRecycled()) {
            old.recycle();
        }
    }

    public void setIsShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
        isChanged = true;
    }

    @Override
    public void drawInCanvas(Canvas canvas) {
        if (bitmap == null) {
            updateBitmap();
        }
        super.drawInCanvas(canvas);
        if (isShowBorder && bitmap != null) {
            float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            transform.mapPoints(p);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], borderPaint);
            }
        }
    }
}

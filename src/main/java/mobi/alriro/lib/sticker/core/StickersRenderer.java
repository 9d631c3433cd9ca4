package mobi.alriro.lib.sticker.core;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.List;

/**
 * Draws a canvas's stickers in order. Each sticker gets its current screen matrix and is told
 * whether it changed since its last draw; setFrist(true) marks all of them changed once, for
 * style changes that move nothing.
 */
public class StickersRenderer {
    private boolean first = true;

    public void setFrist(boolean first) {
        this.first = first;
    }

    public void drawStickers(Canvas canvas, List<StickerRenderable> stickers) {
        for (StickerRenderable renderable : stickers) {
            Sticker sticker = renderable.getSticker();
            Matrix matrix = renderable.getFinalMatrix();
            boolean changed = first || sticker.isChanged || !matrix.equals(sticker.transform);
            sticker.setTransform(matrix, changed);
            sticker.drawInCanvas(canvas);
            sticker.isChanged = false;
        }
        first = false;
    }
}

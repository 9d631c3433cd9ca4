package mobi.alriro.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticker canvas as the editors' layouts place it (view_grid, view_collage_operation,
 * layout_scrap).
 */
public class MyStickerCanvasView extends StickerCanvasView {

    public MyStickerCanvasView(Context context) {
        super(context);
    }

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

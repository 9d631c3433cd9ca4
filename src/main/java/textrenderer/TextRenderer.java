package textrenderer;

import android.graphics.Canvas;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

/**
 * Draws one part of a text material onto the material's canvas layer, in the material's shape
 * units, from the material's own values. The material forwards its time, move, clone and memento
 * steps to it; the steps a renderer has no use for do nothing.
 */
public abstract class TextRenderer {

    protected final TextMaterial material;

    protected TextRenderer(TextMaterial material) {
        this.material = material;
    }

    /** Draws this part; the canvas is already placed on the material's shape. */
    public abstract void draw(Canvas canvas);

    /** Re-reads the material's values into the paints. */
    public abstract void update();

    /** A renderer of the same kind bound to another material (a clone of this one's). */
    public abstract TextRenderer copy(TextMaterial material);

    public void onUpdatePlayTime(PlayTime playTime) {
    }

    public void onSetStartTime(long startTime) {
    }

    public void onSetEndTime(long endTime) {
    }

    public void onMove() {
    }

    public void onCreateMemento(TextMaterialMeo meo) {
    }

    public void onRestoreFromMemento(TextMaterialMeo meo) {
    }
}

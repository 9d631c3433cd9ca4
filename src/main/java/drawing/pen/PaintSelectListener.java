/*
 * Turns tool panel events into Slate calls for the bound controller, reading its state through the
 * package accessors. Most handlers do nothing once the slate is gone; done is posted and stamp pen
 * selection runs through the controller's executor.
 */
package drawing.pen;

import android.graphics.Bitmap;

import biz.renvania.drawingx.Slate;
import biz.renvania.drawingx.controls.PaintSelectView;

import java.util.List;

import drawing.preset.PaintRes;

class PaintSelectListener implements PaintSelectView.ViewListener {
    final DrawingController controller;

    PaintSelectListener(DrawingController p_controller) {
        this.controller = p_controller;
    }

    @Override
    public void onColorChanged(int color) {
        if (DrawingController.getSlate(controller) != null)
            DrawingController.getSlate(controller).setPenColor(color);
    }

    @Override
    public void onClear() {
        if (DrawingController.getSlate(controller) != null)
            DrawingController.getSlate(controller).clear();
    }

    @Override
    public void onSizeChanged(float p_size) {

        if (DrawingController.getSlate(controller) != null) {
            // Marks the size as user-chosen, so later pen selections keep it instead of resetting
            // it to the default.
            DrawingController.setPenAdjusting(controller, true);
            // A multiplier of 1 passes the slider value through unchanged.
            float sr=1;
            DrawingController.getSlate(controller).setPenSize(sr*p_size,sr*p_size);
        }
    }

    @Override
    public void onDone() {
        PaintSelectListener self = this;
        // Sticker conversion is queued on the executor rather than run inside the panel callback.
        DrawingController.getExecutor(controller).post(
                () -> self.controller.convertToSticker()
        );
    }

    @Override
    public void onBack() {
        if (DrawingController.getListener(controller) != null) {
            DrawingController.getListener(controller).onCloseDrawing();
        }
    }

    @Override
    public void onPaintSelected(PaintRes filter) {
        if (DrawingController.getSlate(controller) != null) {

            // Indexes 9 and 10 take the stamp path, which loads bitmaps and brush settings; every
            // other pen only sets its type and size.
            if (filter.index == 9 || filter.index == 10) {
                PaintSelectListener self = this;
                DrawingController.getExecutor(controller).execute(
                        () -> {
                            // The slate is read once: removeSlate on the main thread may clear it
                            // while this task runs.
                            Slate slate = DrawingController.getSlate(self.controller);
                            if (slate == null) return;

                            slate.setPenType(filter.getIndex());
                            if (!DrawingController.isPenAdjusting(self.controller)) {
                                // Stamp pens default to three times the pen size, e.g. 12 px
                                // becomes 36, unless the user has already adjusted it.
                                slate.setPenSize(DrawingController.getPenSize(self.controller) * 3, DrawingController.getPenSize(self.controller) * 3);
                            }
                            List<Bitmap> bitmaps = null;
                            try {
                                bitmaps = filter.loadBitmaps(DrawingController.getToolContainer(self.controller).getContext(), 0);
                            } catch (Exception p_e) {
                                p_e.printStackTrace();
                            }
                            if (bitmaps != null) {
                                slate.setStampBitmapsForAll(bitmaps);
                            }
                            // 应用特效参数

                            if (filter.animParams != null) {
                                // Brush offsets, scale, mirroring, angle, spacing and smoothing
                                // are applied only when the preset carries them.
                                DrawingController.BrushSettings settings = filter.animParams;
                                slate.setBrushSettings(settings.offsetX, settings.offsetY, settings.scale, settings.mirrored, settings.angle, settings.spacing, settings.smooth);
                            }
                        }
                );
            } else {
                DrawingController.getSlate(controller).setPenType(filter.getIndex());

                // Non-stamp pens reset to the controller's pen size unless the user has adjusted
                // it.
                if (!DrawingController.isPenAdjusting(controller))
                    DrawingController.getSlate(controller).setPenSize(DrawingController.getPenSize(controller), DrawingController.getPenSize(controller));
            }
        }
    }


}

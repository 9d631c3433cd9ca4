/*
 * Moves the controller's slate into its container at full size, first detaching it from any
 * current parent, since addView rejects a view that already has one.
 */
package drawing.pen;

import android.view.ViewGroup;
import android.view.ViewParent;

class ReattachSlateTask implements Runnable {
    final DrawingController controller;

    ReattachSlateTask(DrawingController p_controller) {
        this.controller = p_controller;
    }

    @Override
    public void run() {
        ViewParent holder = DrawingController.getSlate(controller).getParent();
        if (holder instanceof ViewGroup) {
            ((ViewGroup) holder).removeView(DrawingController.getSlate(controller));
        }
        // Match parent in both directions so the slate covers the whole container.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DrawingController.getContainer(controller).addView(DrawingController.getSlate(controller), lp);
    }
}

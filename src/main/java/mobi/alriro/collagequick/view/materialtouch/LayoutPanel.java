/*
 * A transform panel for layout editing that snaps the scale to exactly 1 when a pinch lands near
 * it, and dismisses itself after a pause. Each touch event stamps the time. A single-finger up or
 * cancel schedules a check 3 seconds later, which calls onCancelPanel only if no touch event
 * arrived in the last 2.8 seconds.
 */
package mobi.alriro.collagequick.view.materialtouch;

import android.os.Handler;
import android.view.MotionEvent;

import mobi.alriro.collagequick.activity.BaseProjectX;

public class LayoutPanel extends MainTransformPanel {

    protected LayoutPanelListener layoutPanelListener;

    public LayoutPanel(BaseProjectX projectX) {
        super(projectX);
    }

    private long touchTimestamp = 0;

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onPostScale(float px, float py) {
        // snap to the original scale when close to it
        boolean nearOriginal = Math.abs(1 - (selectMaterial.getTransform().getScale()[0] * px)) < 0.008F;
        // Only the x scale is tested. For example, a current 0.995 times a factor of 1.004 gives
        // 0.99898, which is within 0.008 of 1 and so becomes exactly 1 on both axes. Otherwise the
        // gesture factors are applied as given.
        if (nearOriginal){
            selectMaterial.getTransform().setScale(1, 1);
        }else{
            selectMaterial.getTransform().postScale(px, py);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event refreshes the stamp, so any later touch makes the pending checks fail.
        touchTimestamp = System.currentTimeMillis();

        if(layoutPanelListener != null) {
            if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Each release posts its own delayed check on the current thread's looper. The
                    // 200 ms margin between 3000 and 2800 absorbs timer delay.
                    new Handler().postDelayed(() -> {
                        if (System.currentTimeMillis() - touchTimestamp >= 2800) {
                            layoutPanelListener.onCancelPanel();
                        }
                    }, 3000);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setLayoutPanelListener(LayoutPanelListener layoutPanelListener) {
        this.layoutPanelListener = layoutPanelListener;
    }

    public interface LayoutPanelListener {
        void onCancelPanel();
    }
}

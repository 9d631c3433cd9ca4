/*
 * Adapts the collage activity for the text-recording view, handing it the player view, touch
 * layer, colour picker container and layout measurements. Every player lookup goes through
 * activity.playView, which may be null, so most methods return null or do nothing in that case.
 * Selection and preview calls act only when the touch view's current panel is a
 * TextTransformPanel, so any other panel is reported as nothing selected. Deselection is posted to
 * the activity handler rather than run inline.
 */
package mobi.alriro.collagequick.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.MaterialPanel;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.systextlib.RecordTextView;

class RecordTextListener implements RecordTextView.RecordTextViewListener {
    final CollageActivityX activity;

    RecordTextListener(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public MaterialPlayView getMaterialPlayView() {
        // Callers must handle a null return, since playView can be absent.
        if (activity.playView == null) {
            return null;
        }
        return activity.playView.getMaterialPlayView();
    }

    /**
     * No-op: calls to refresh the track view have no effect here.
     */
    @Override
    public void refreshTrackView() {
    }

    @Override
    public FrameLayout getColorSelectPopLayout() {
        return (FrameLayout) activity.findViewById(R.id.color_selector);
    }

    @Override
    public boolean isHeightAnimPlaying() {
        // Always false, so callers never wait on a height animation reported by this adapter.
        return false;
    }

    @Override
    public void animVideoPlayTransY(int songHeight, Runnable endCall) {
        activity.animVideoPlayTransY(songHeight, endCall);
    }

    @Override
    public int getAnimVideoPlayTransY() {
        // The cast assumes playViewLayout sits in a RelativeLayout, otherwise it throws
        // ClassCastException. Its bottom margin is returned as the current translation value.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.playViewLayout.getLayoutParams();
        return layoutParams.bottomMargin;
    }

    @Override
    public BaseMaterial getNowSelectedMaterial() {
        if (activity.playView == null) {
            return null;
        }
        // Only a text panel counts as a selection, so a selected non-text material yields null.
        MaterialPanel materialPanel = activity.playView.getTouchView().getNowPanel();
        if (materialPanel instanceof TextTransformPanel) {
            return materialPanel.getSelectMaterial();
        } else {
            return null;
        }
    }

    @Override
    public void callSelectMaterial(BaseMaterial material) {
        if (activity.playView != null) {
            activity.playView.selectMaterial(material);
        }
    }

    @Override
    public View getPlayView() {
        return activity.playView;
    }

    @Override
    public TransformPanel getNowTransformPanel() {
        if (activity.playView == null) {
            return null;
        }
        MaterialPanel materialPanel = activity.playView.getTouchView().getNowPanel();
        if (materialPanel instanceof TextTransformPanel) {
            // Relies on TextTransformPanel being a TransformPanel, which this cast requires.
            return (TransformPanel) materialPanel;
        } else {
            return null;
        }
    }

    @Override
    public void enableTextPanelPreview() {
        if (activity.playView != null) {
            MaterialPanel materialPanel = activity.playView.getTouchView().getNowPanel();
            // The preview flag is switched only on a text panel; other panels are left untouched,
            // and the same holds for closeTextPanelPreview.
            if (materialPanel instanceof TextTransformPanel) {
                ((TextTransformPanel) materialPanel).setInPreview(true);
            }
        }
    }

    @Override
    public void closeTextPanelPreview() {
        if (activity.playView != null) {
            MaterialPanel materialPanel = activity.playView.getTouchView().getNowPanel();
            if (materialPanel instanceof TextTransformPanel) {
                ((TextTransformPanel) materialPanel).setInPreview(false);
            }
        }
    }

    @Override
    public int getStatusBarHeight() {
        // Before the first layout pass, Android reports a height of 0.
        return activity.findViewById(R.id.status_bar).getHeight();
    }

    @Override
    public MaterialTouchView getTouchView() {
        if (activity.playView == null) {
            return null;
        }
        return activity.playView.getTouchView();
    }

    @Override
    public void unSelectMaterial() {
        // Runs later on the handler's thread, so playView is checked inside the runnable, where it
        // may already have been cleared.
        activity.handler.post(() -> {
            if (activity.playView != null) {
                activity.playView.unSelectMaterial();
            }
        });
    }

    @Override
    public void showWatermark() {
        if (activity.playView != null) activity.playView.showWatermark();
    }

    @Override
    public void hideWatermark() {
        if (activity.playView != null) activity.playView.hideWatermark();
    }

    @Override
    public void pause() {
        // The panel's pause request goes to the activity's own pause, which stops playback.
        activity.pause();
    }
}

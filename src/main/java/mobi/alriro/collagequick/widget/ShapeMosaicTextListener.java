/*
 * Answers callbacks from a RecordTextView on behalf of a ShapeMosaicView. On each call it reads
 * the owner's playView, layouts and activity fields instead of caching them. Most methods return
 * null or do nothing while owner.playView is null. Panel queries return something only when the
 * touch view's current panel is a TextTransformPanel.
 */
package mobi.alriro.collagequick.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.systextlib.RecordTextView;

class ShapeMosaicTextListener implements RecordTextView.RecordTextViewListener {

    /**
     * The owner's package-visible fields are read directly, so every callback sees whatever the
     * owner holds at call time.
     */
    final ShapeMosaicView owner;

    ShapeMosaicTextListener(ShapeMosaicView owner) {
        this.owner = owner;
    }

    @Override
    public void unSelectMaterial() {
        // Posted to the owner's message queue, so deselection runs after the current callback.
        // playView is checked when the runnable runs, not when it is posted.
        owner.post(() -> {
            if (null != owner.playView) {
                owner.playView.unSelectMaterial();
            }
        });
    }

    @Override
    public int getStatusBarHeight() {
        // Reads the height of the status_bar view in the owner's root layout; getHeight returns 0
        // until that view has been laid out.
        return owner.rootLayout.findViewById(R.id.status_bar).getHeight();
    }

    @Override
    public void callSelectMaterial(BaseMaterial material) {
        if (null != owner.playView) {
            owner.playView.selectMaterial(material);
        }
        // The material is kept on the owner even when there is no playView to select it in.
        owner.newTextCacheMaterial = material;
    }

    @Override
    public void refreshTrackView() {
    }

    @Override
    public void enableTextPanelPreview() {
        if (null != owner.playView) {
            BasePanel panel = owner.playView.getTouchView().getNowPanel();
            if (panel instanceof TextTransformPanel) {
                ((TextTransformPanel) panel).setInPreview(true);
            }
        }
    }

    @Override
    public void closeTextPanelPreview() {
        if (null != owner.playView) {
            BasePanel panel = owner.playView.getTouchView().getNowPanel();
            if (panel instanceof TextTransformPanel) {
                ((TextTransformPanel) panel).setInPreview(false);
            }
        }
    }

    @Override
    public MaterialPlayView getMaterialPlayView() {
        return (null != owner.playView) ? owner.playView.getMaterialPlayView() : null;
    }

    @Override
    public View getPlayView() {
        return owner.playView;
    }

    @Override
    public BaseMaterial getNowSelectedMaterial() {
        if (null == owner.playView) return null;
        BasePanel panel = owner.playView.getTouchView().getNowPanel();
        // Any other panel type yields null.
        if (panel instanceof TextTransformPanel) {
            return panel.getSelectMaterial();
        }
        return null;
    }

    @Override
    public MaterialTouchView getTouchView() {
        return (null != owner.playView) ? owner.playView.getTouchView() : null;
    }

    @Override
    public TransformPanel getNowTransformPanel() {
        if (null == owner.playView) return null;
        BasePanel panel = owner.playView.getTouchView().getNowPanel();
        if (panel instanceof TextTransformPanel) {
            return (TransformPanel) panel;
        }
        return null;
    }

    @Override
    public FrameLayout getColorSelectPopLayout() {
        return (FrameLayout) owner.findViewById(R.id.color_selector);
    }

    @Override
    public boolean isHeightAnimPlaying() {
        // Always false, so callers never see a height animation in progress here.
        return false;
    }

    @Override
    public void animVideoPlayTransY(int transY, Runnable endRunnable) {
        owner.collageActivityX.animVideoPlayTransY(transY, endRunnable);
    }

    @Override
    public int getAnimVideoPlayTransY() {
        // The video offset is read back as the bottom margin of playViewLayout, so that layout
        // must carry RelativeLayout params or the cast throws.
        RelativeLayout.LayoutParams videoLayoutParams =
                (RelativeLayout.LayoutParams) owner.playViewLayout.getLayoutParams();
        return videoLayoutParams.bottomMargin;
    }
}

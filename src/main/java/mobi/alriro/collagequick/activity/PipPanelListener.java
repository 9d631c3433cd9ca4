/*
 * Handles the buttons on a picture-in-picture panel. Double tap forwards the material to
 * upASticker. The cut button runs segmentation on the background executor and records an
 * AI-remove-background event. Delete detaches the material, clears the selection and closes any
 * shape mosaic view.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;
import mobi.alriro.sysevent.FeatureEventFlags;

class PipPanelListener implements PIPTransformPanel.PIPPanelListener {
    final CollageActivityX activity;

    PipPanelListener(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onDoubleTap(BaseMaterial baseMaterial) {
        activity.upASticker(baseMaterial);
    }

    @Override
    public void onClickCutButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {
        // Segmentation runs only when the main material is a CutImage, but the click event is
        // recorded either way whenever projectX exists.
        activity.disposeTack.execute(() -> {
            if (baseMaterial != null && baseMaterial.getMainMaterial() instanceof CutImage) {
                CutImage cutImage = (CutImage) baseMaterial.getMainMaterial();
                activity.clickSegment(cutImage);
            }
            if (activity.projectX != null) {
                activity.projectX.getEventRecorder()
                        .addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
            }
        });
    }

    @Override
    public void onClickDelButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {
        // The parent is read again after delChild, so delMaterial runs only if the material still
        // has a parent after that call.
        if (baseMaterial != null) {
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delChild(baseMaterial);
            }
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delMaterial(baseMaterial);
            }
            // Assumes playView is non-null here, unlike the null-checked paths elsewhere.
            activity.playView.unSelectMaterial();
            if (activity.shapeMosaicView != null) {
                activity.delShapeMosaicView();
            }
        }
    }
}

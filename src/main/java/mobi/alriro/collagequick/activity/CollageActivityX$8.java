/*
 * Handles the buttons of the image transform panel. Cut runs AI background removal on disposeTack,
 * but only when the material's main material is a CutImage. Delete removes the material and clears
 * the selection. Double tap forwards to upASticker.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;
import mobi.alriro.sysevent.FeatureEventFlags;

class CollageActivityX$8 implements PIPTransformPanel.PIPPanelListener {
    final CollageActivityX collage;

    CollageActivityX$8(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override
    public void onClickCutButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
        // The whole body runs on disposeTack. The feature event is recorded whenever projectX
        // exists, even when no segmentation ran.
        collage.disposeTack.execute(() -> {
            if (baseMaterial != null) {
                BaseMaterial mainMaterial = baseMaterial.getMainMaterial();
                if (mainMaterial instanceof CutImage) {
                    collage.clickSegment((CutImage) mainMaterial);
                }
            }
            if (collage.projectX != null) {
                collage.projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.CLICK_COLLAGE_AI_REMOVE_BG);
            }
        });
    }

    @Override
    public void onClickDelButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
        // delChild runs first. delMaterial runs only if the material still reports a parent
        // afterwards, then the selection and any open mosaic view are cleared.
        if (baseMaterial != null) {
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delChild(baseMaterial);
            }
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delMaterial(baseMaterial);
            }
            collage.playView.unSelectMaterial();
            if (collage.shapeMosaicView != null) {
                collage.delShapeMosaicView();
            }
        }
    }

    @Override 
    public void onDoubleTap(BaseMaterial material) {
        collage.upASticker(material);
    }
}

/*
 * Handles the buttons on a text panel: edit, copy, delete and double tap, each forwarded to the
 * activity. Copy clones the material on the background executor, inserts the clone next to the
 * original and then selects it. Delete turns off the panel preview, detaches the material, clears
 * the selection and closes any open record text view.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.MaterialPanel;

import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;

class TextPanelListener implements TextTransformPanel.TextPanelListener {
    final CollageActivityX activity;

    TextPanelListener(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public void onClickEditButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {
        activity.editTextSticker();
    }

    @Override
    public void onClickCopyButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {
        if (baseMaterial == null) {
            return;
        }
        activity.disposeTack.submit(() -> {
            // The clone goes directly after the original, so it is drawn just above it; for
            // example, an original at index 2 gets its copy at 3. If the original has no parent,
            // the clone is built but never added.
            BaseMaterial copyM = baseMaterial.clone();
            if (baseMaterial.getParent() != null) {
                int index = baseMaterial.getParent().getIndexOfChild(baseMaterial);
                baseMaterial.getParent().addChild(index + 1, copyM);

                // Selection waits 100 ms on the handler, so it runs on the handler's thread after
                // the insertion.
                activity.handler.postDelayed(() -> {
                    activity.playView.selectMaterial(copyM);
                }, 100);
            }

        });

    }

    @Override
    public void onClickDelButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {
        if (baseMaterial != null) {
            // Preview is switched off before the material is removed from its parent.
            MaterialPanel materialPanel = activity.playView.getTouchView().getNowPanel();
            if (materialPanel instanceof TextTransformPanel) {
                ((TextTransformPanel) materialPanel).setInPreview(false);
            }
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delChild(baseMaterial);
            }
            // As with the picture-in-picture panel, the parent is read again, so delMaterial only
            // runs if delChild left the parent set.
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delMaterial(baseMaterial);
            }
            activity.playView.unSelectMaterial();
            if (activity.recordTextView != null) {
                activity.delRecordTextView();
            }

        }
    }

    @Override
    public void onDoubleTap(BaseMaterial baseMaterial) {
        activity.upASticker(baseMaterial);
    }

    /**
     * No-op: the cut button has no effect on text panels.
     */
    @Override
    public void onClickCutButton(BaseMaterial baseMaterial, TransPanelButton panelButton) {

    }
}

/*
 * Handles the buttons of the text-sticker transform panel: copy, delete, edit and double tap. The
 * cut button does nothing. Copy clones the sticker on disposeTack, inserts the clone just after
 * the original and selects it. Delete turns off panel preview, detaches the sticker, and closes
 * any open record-text view.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.TransPanelButton;

class CollageActivityX$9 implements TextTransformPanel.TextPanelListener {
    final CollageActivityX collage;

    CollageActivityX$9(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override
    public void onClickCutButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
    }

    @Override
    public void onClickCopyButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
        if (baseMaterial == null) {
            return;
        }
        // The clone goes in at position + 1, for example right after a sticker at index 2 it lands
        // at index 3. It is selected 100 ms later through the handler. If the original has no
        // parent, the clone is created but never added.
        collage.disposeTack.submit(() -> {
            BaseMaterial newTextSticker = baseMaterial.clone();
            if (baseMaterial.getParent() != null) {
                int position = baseMaterial.getParent().getIndexOfChild(baseMaterial);
                baseMaterial.getParent().addChild(position + 1, newTextSticker);
                collage.handler.postDelayed(() -> collage.playView.selectMaterial(newTextSticker), 100);
            }
        });
    }

    @Override
    public void onDoubleTap(BaseMaterial baseMaterial) {
        collage.upASticker(baseMaterial);
    }

    @Override
    public void onClickDelButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
        if (baseMaterial != null) {
            // Preview is switched off on the current text panel before the sticker is removed.
            BasePanel nowPanel = collage.playView.getTouchView().getNowPanel();
            if (nowPanel instanceof TextTransformPanel) {
                ((TextTransformPanel) nowPanel).setInPreview(false);
            }
            // The two steps mirror the image panel: delChild first, then delMaterial only if a
            // parent is still reported.
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delChild(baseMaterial);
            }
            if (baseMaterial.getParent() != null) {
                baseMaterial.getParent().delMaterial(baseMaterial);
            }
            collage.playView.unSelectMaterial();
            if (collage.recordTextView != null) {
                collage.delRecordTextView();
            }
        }
    }

    @Override
    public void onClickEditButton(BaseMaterial baseMaterial, final TransPanelButton transPanelButton) {
        collage.editTextSticker();
    }
}

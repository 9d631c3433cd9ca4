/*
 * Applies a chosen GPU filter from the effect bar, either to one collage cell (when spaceMaterial
 * is set) or to every cell (when it is null, storing the choice on the project). After the filter
 * is applied it fires a MATERIAL_CHANGE project event and shows or hides the effect view's seek
 * bar depending on whether setSpaceEffect succeeded. It then forces the seek bar to 1000. The
 * seek-bar listener is detached before that forced change and re-attached shortly after, so the
 * programmatic progress is not reported as a user edit.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import filterres.AsyncIconResource;

import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.widget.EffectView;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;

class CollageActivityX$45 implements EffectView.OnFilterBarViewListener {
    final CollageActivityX collage;
    final SpaceMaterial spaceMaterial;
    final MyProjectX projectX;
    /**
     * Restored on the effect view after each filter change; it is held here because the view's
     * listener is cleared at the start of resourceFilterChanged.
     */
    final TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarChangeListener;

    CollageActivityX$45(CollageActivityX collageActivityX, SpaceMaterial spaceMaterial, MyProjectX myProjectX, TextThumbSeekBar.OnIndicatorSeekBarChangeListener onIndicatorSeekBarChangeListener) {
        this.collage = collageActivityX;
        this.spaceMaterial = spaceMaterial;
        this.projectX = myProjectX;
        this.seekBarChangeListener = onIndicatorSeekBarChangeListener;
    }

    /**
     * Clears each MySpaceMaterial cell's own effect type, resets its progress to 1000, then
     * applies the project-wide selected type. The return value is the setSpaceEffect result for
     * the last child only, and false when the layout has no children.
     */
    private boolean setAllSpaceEffect() {
        boolean allSpaceEffect = false;
        for (int i = 0; i < collage.layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = collage.layoutMaterial.getChild(i);
            if (child instanceof MySpaceMaterial) {
                MySpaceMaterial mySpaceMaterial = (MySpaceMaterial) child;
                mySpaceMaterial.setEffectType(null);
                mySpaceMaterial.setEffectProgress(1000);
            }
            allSpaceEffect = collage.setSpaceEffect(child, projectX.getEffectSelectedType());
        }
        return allSpaceEffect;
    }

    @Override
    public void resourceFilterChanged(WBRes resource, String str, int position, int index) {
        EffectView effectView = collage.effectView;
        GPUFilterType gPUFilterType;
        if (effectView == null) {
            return;
        }
        // Index 0 is the "no filter" entry. Any other index requires the resource to be an
        // AsyncIconResource, or the cast throws ClassCastException.
        if (index == 0) {
            gPUFilterType = GPUFilterType.NOFILTER;
        } else {
            gPUFilterType = ((AsyncIconResource) resource).getFilterType();
        }
        // Detached so that the setSeekBarProgress(1000) call below does not fire
        // seekBarChangeListener.
        effectView.setOnProgressChangeListener(null);
        boolean isSetEffect;
        // A null spaceMaterial means a global filter: the project's progress and type are updated
        // first, because setAllSpaceEffect reads getEffectSelectedType() back from the project.
        if (spaceMaterial == null) {
            projectX.setEffectProgress(1000);
            projectX.setEffectSelectedType(gPUFilterType);
            isSetEffect = setAllSpaceEffect();
        } else {
            if (spaceMaterial instanceof MySpaceMaterial) {
                MySpaceMaterial mySpaceMaterial2 = (MySpaceMaterial) spaceMaterial;
                mySpaceMaterial2.setEffectType(gPUFilterType);
                mySpaceMaterial2.setEffectProgress(1000);
            }
            isSetEffect = collage.setSpaceEffect(spaceMaterial, gPUFilterType);
        }
        // The event carries the tag "cancel_save_to_draft" on MATERIAL_CHANGE.
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
        // The seek bar is shown only when setSpaceEffect reported true; otherwise it is hidden.
        if (isSetEffect) {
            effectView.showSeekBar();
        } else {
            effectView.hideSeekBar();
        }
        collage.effectView.setSeekBarProgress(1000);
        // Re-attach the listener only after the programmatic progress change has been applied
        collage.handler.postDelayed(() -> {
            if (collage.effectView != null) {
                collage.effectView.setOnProgressChangeListener(seekBarChangeListener);
            }
        }, 10);
    }

    @Override
    public void onFilterBarDisappear() {
    }
}

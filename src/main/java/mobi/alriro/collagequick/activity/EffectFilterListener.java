/*
 * Applies the filter picked in the effect bar to one space, or to every space of the layout when
 * no space was given. It then resets the strength to 1000, notifies the project, and shows or
 * hides the seek bar. The seek-bar listener is detached while the progress is reset to 1000, so
 * that reset does not reach seekBarChangeListener. The listener is reattached 10 ms later on the
 * handler.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.widget.EffectView;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;

import filterres.AsyncIconResource;

class EffectFilterListener implements EffectView.OnFilterBarViewListener {
    final CollageActivityX activity;
    /**
     * Null means the filter applies to all spaces through the project-wide effect settings.
     */
    final SpaceMaterial spaceMaterial;
    final MyProjectX projectX;
    final TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarChangeListener;

    EffectFilterListener(CollageActivityX activity, SpaceMaterial spaceMaterial, MyProjectX projectX, TextThumbSeekBar.OnIndicatorSeekBarChangeListener seekBarChangeListener) {
        this.activity = activity;
        this.spaceMaterial = spaceMaterial;
        this.projectX = projectX;
        this.seekBarChangeListener = seekBarChangeListener;
    }

    @Override
    public void onFilterBarDisappear() {
    }

    @Override
    public void resourceFilterChanged(WBRes res, String sourceFrom, int index, int category) {
        if (activity.effectView == null) {
            return;
        }
        GPUFilterType type;
        // Category 0 is the no-filter entry. Any other category casts res to the effect manager's
        // AsyncIconResource, which throws if res is another resource type.
        if (category == 0) {
            type = GPUFilterType.NOFILTER;
        } else {
            type = ((AsyncIconResource) res).getFilterType();
        }

        activity.effectView.setOnProgressChangeListener(null);
        boolean show;
        // Project-wide path: the project stores the type and progress, and setAllSpaceEffect then
        // spreads them to each space.
        if (spaceMaterial == null) {
            projectX.setEffectProgress(1000);
            projectX.setEffectSelectedType(type);
            show = setAllSpaceEffect();
        } else {
            // Only a MySpaceMaterial stores its own type and progress. Another SpaceMaterial still
            // gets the effect applied but keeps no per-space state.
            if (spaceMaterial instanceof MySpaceMaterial) {
                MySpaceMaterial collageSpaceMaterial = (MySpaceMaterial) this.spaceMaterial;
                collageSpaceMaterial.setEffectType(type);
                collageSpaceMaterial.setEffectProgress(1000);
            }
            show = activity.setSpaceEffect(spaceMaterial, type);
        }


        // 通知变化
        projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));


        // The seek bar is shown only if setSpaceEffect reported that the effect has an adjustable
        // strength to show.
        if (show) {
            activity.effectView.showSeekBar();
        } else {
            activity.effectView.hideSeekBar();
        }

        activity.effectView.setSeekBarProgress(1000);
        // effectView is checked again because the view may be removed during the 10 ms delay.
        activity.handler.postDelayed(() -> {
            if (activity.effectView != null) {
                activity.effectView.setOnProgressChangeListener(seekBarChangeListener);
            }
        }, 10);
    }

    /**
     * Clears each MySpaceMaterial's own type to null and resets its progress, then applies the
     * project's selected type to every child. show is overwritten on each pass, so it ends as the
     * last child's result, and an empty layout returns false.
     */
    private boolean setAllSpaceEffect() {
        boolean show = false;
        for (int i = 0; i < activity.layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = activity.layoutMaterial.getChild(i);
            if (child instanceof MySpaceMaterial) {
                MySpaceMaterial collageSpaceMaterial = (MySpaceMaterial) child;
                collageSpaceMaterial.setEffectType(null);
                collageSpaceMaterial.setEffectProgress(1000);
            }
            show = activity.setSpaceEffect(child, projectX.getEffectSelectedType());

        }
        return show;
    }
}

/*
 * Gives DraftPosterTemplateLoader a narrow view of CollageActivityX. It reads and writes the input
 * template path, rebuilds the input lists from a restored project and finishes the restore. After
 * a restore it takes over the project's layout material, runs the online material searcher over
 * the root material, and then posts the project events to the activity handler.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialHelper;

import mobi.alriro.collagequick.activity.loader.DraftLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.materials.MyLayoutMaterial;
import mobi.alriro.collagequick.utils.OnlineMaterialSearcher;

class DraftPosterHost implements DraftPosterTemplateLoader.Host {
    private final CollageActivityX activity;

    DraftPosterHost(CollageActivityX activity) {
        this.activity = activity;
    }

    @Override
    public String getInputTemplatePath() {
        return activity.inputTemplatePath;
    }

    @Override
    public void setInputTemplatePath(String path) {
        activity.inputTemplatePath = path;
    }

    @Override
    public void rebuildInputMaterials(MyProjectX project) {
        // Both lists are cleared first, so afterwards they hold only what
        // DraftLoader.updateCollageActivityData adds for this project.
        activity.inputMaterials.clear();
        activity.string_uris.clear();
        DraftLoader.updateCollageActivityData(activity, project);
    }

    /**
     * The given aspectRatio is compared later with the restored project's ratio to decide whether
     * an aspect-ratio event is needed.
     */
    @Override
    public void onProjectRestored(float aspectRatio) {
        MyProjectX projectX = activity.projectX;
        if (projectX == null) return;

        MyLayoutMaterial layoutMaterials = projectX.getLayoutMaterial();
        // If the restored project has no layout material, the activity keeps its previous one.
        if (layoutMaterials != null) {
            activity.layoutMaterial = layoutMaterials;
        }

        BaseMaterialHelper rootMaterial = projectX.getRootMaterial();
        OnlineMaterialSearcher searcher = activity.getOnlineSearcher();
        if (rootMaterial != null && searcher != null) {
            rootMaterial.acceptAction(searcher);
        }

        // The events are posted to the handler, so the project and the activity are checked again
        // at run time. The task does nothing if the project is gone or the activity is destroyed.
        activity.handler.post(() -> {
            ProjectX projectX2 = activity.projectX;
            if (projectX2 == null || activity.isDestroyed()) return;

            // ASPECT_RATIO_CHANGE fires only when the ratio actually changed. MATERIAL_CHANGE
            // always fires, tagged "cancel_save_to_draft".
            if (aspectRatio != projectX2.getAspectRatio()) {
                projectX2.notifyProjectEvent(ProjectX.ProjectEventType.ASPECT_RATIO_CHANGE);
            }
            projectX2.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
        });
    }

    @Override
    public CollageActivityX getActivity() {
        return activity;
    }

}

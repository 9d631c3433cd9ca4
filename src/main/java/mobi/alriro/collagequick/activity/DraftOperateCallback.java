/*
 * Runs when a draft operation finishes and builds one TemplateMaker.TemplateData from the live
 * activity state: the current draft, the image count from the inputs, the video flag, the page
 * count and the canvas size. A TemplateAssetCollector then walks the root material and fills the
 * asset list. The finished data is pushed to TemplateMaker before the upload dialog is shown. The
 * dialog goes through runOnUiThread, so it opens on the UI thread whatever thread delivers this
 * callback.
 */
package mobi.alriro.collagequick.activity;

import java.util.ArrayList;

import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

class DraftOperateCallback implements ProjectDraftXHolder.DraftOperateListener {
    private final CollageActivityX activity;

    DraftOperateCallback(CollageActivityX activity) {
        this.activity = activity;
    }
    @Override
    public void draftOperateFinish() {

        TemplateMaker.TemplateData templateData = new TemplateMaker.TemplateData();

        templateData.draftX = ProjectDraftXHolder.GetProjectDraft();
        templateData.imageCount = TemplateMaker.GetImageCountFromInputs(activity.inputMaterials);
        templateData.isVideo = activity.projectX.isOutVideoProject();
        // In scratch mode the page count comes from the scratch loader, and the size comes from
        // the scale type's ratio, not from the root material.
        if (activity.collageUse.isScratchMode) {
            templateData.pages = activity.scratchLoader.getOutCount();

            // the longer side of a scratch template is fixed at 2000
            if (activity.collageUse.scaleType.scale > 1) {
                // Worked example: a ratio of 1.5 gives 2000 x 1333. A ratio of 0.75 takes the else
                // branch and gives 1500 x 2000. A ratio of exactly 1 also takes the else branch
                // and gives 2000 x 2000.
                templateData.scale = activity.collageUse.scaleType.scale;
                templateData.width = 2000;
                templateData.height = Math.round(2000.0F / activity.collageUse.scaleType.scale);
            } else {
                templateData.scale = activity.collageUse.scaleType.scale;
                templateData.width = Math.round(activity.collageUse.scaleType.scale * 2000.0F);
                templateData.height = 2000;
            }
        } else {
            // A non-scratch project is always one page. Its size is the root material's shape size
            // rounded to whole pixels, and its scale is the project aspect ratio.
            templateData.pages = 1;
            templateData.width = Math.round(activity.projectX.getRootMaterial().getShapeWidth());
            templateData.height = Math.round(activity.projectX.getRootMaterial().getShapeHeight());
            templateData.scale = activity.projectX.getAspectRatio();
        }

        ArrayList<String> materialPaths = new ArrayList<>();

        // The collector appends into materialPaths while the visitor walks the material tree. The
        // list holds every collected path once acceptAction returns.
        TemplateAssetCollector collector = new TemplateAssetCollector(DraftOperateCallback.this, materialPaths);
        activity.projectX.getRootMaterial().acceptAction(collector);

        templateData.assets = materialPaths;

        // The data is pushed before the dialog is scheduled, so TemplateMaker already holds it
        // when the dialog appears.
        TemplateMaker.pushTemplateData(templateData);

        activity.runOnUiThread(() -> activity.showDraftBuilderUploadDialog(templateData));
    }
}

/*
 * Listener that finishes the collage screen once the project's resources have been destroyed;
 * every other event type is ignored. On RESOURCE_DESTROYED it unregisters itself from the captured
 * project, clears the destroying flag and the shared cProjectX, and removes the saved gallery
 * video selection from preferences. It then destroys the multiple-collage state and posts
 * finishActivity to the activity's handler.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;

import util.PreferenceUtil;

import mobi.alriro.ffplayerlib.player.AppContext;

import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.application.VideoEditSwap;

class CollageActivityX$33
        implements ProjectX.ProjectEventListener {
    final CollageActivityX collageActivity;
    final ProjectX aProjectX;

    CollageActivityX$33(CollageActivityX activity, ProjectX projectX) {
        this.collageActivity = activity;
        this.aProjectX = projectX;
    }

    @Override
    public void onUpdate(ProjectX projectX, ProjectX.ProjectEventType projectEventType) {
        if (projectEventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
            this.aProjectX.delProjectEventListener(this);
            this.collageActivity.isProjectXDestroying = false;
            VideoEditSwap.cProjectX = null;
            // The stored count says how many indexed keys exist. For example, a count of 3 removes
            // the count key, then the keys ending in 0, 1 and 2.
            int count = PreferenceUtil.getInt(AppContext.context, "Tag", "gallery_video_info_number_key");
            PreferenceUtil.remove(AppContext.context, "Tag", "gallery_video_info_number_key");
            for (int i = 0; i < count; ++i) {
                PreferenceUtil.remove(AppContext.context, "Tag", "gallery_select_video_info_key" + i);
            }
            MultipleProjectManage.getMultipleCollage().destroy();
            this.collageActivity.handler.post(() -> this.collageActivity.finishActivity());
        }
    }
}

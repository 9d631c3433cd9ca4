/*
 * Closes the share screen once the exit path's teardown is done. When the project reports
 * RESOURCE_DESTROYED, it unregisters itself. Then, 300 ms later on the activity handler, it
 * dismisses the progress dialog and finishes. ExitClickListener registers it before scheduling
 * destroyProjectX.
 */
package mobi.alriro.collagequick.share;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.collagequick.activity.BaseProjectX;

class DelayedFinishListener implements ProjectX.ProjectEventListener {
    final ExitClickListener exitListener;
    final BaseProjectX projectX;

    DelayedFinishListener(ExitClickListener exitListener, BaseProjectX projectX) {
        this.exitListener = exitListener;
        this.projectX = projectX;
    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEventType eventType) {
        if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
            projectX.delProjectEventListener(this);
            exitListener.shareActivity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitListener.shareActivity.dismissProcessDialog();
                    exitListener.shareActivity.finish();
                }
            }, 300);
        }
    }
}

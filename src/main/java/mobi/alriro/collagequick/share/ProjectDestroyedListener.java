/*
 * Links project teardown to the export. runCoding registers it before destroying the preview
 * project. On RESOURCE_DESTROYED it unregisters itself, so it fires once, and runs startOutImage
 * on a new thread so the export's wait and setup stay off the thread that sent the event.
 */
package mobi.alriro.collagequick.share;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.collagequick.activity.BaseProjectX;

class ProjectDestroyedListener implements ProjectX.ProjectEventListener {
    final ShareActivityP shareActivity;
    final BaseProjectX projectX;

    ProjectDestroyedListener(ShareActivityP shareActivity, BaseProjectX projectX) {
        this.shareActivity = shareActivity;
        this.projectX = projectX;
    }

    @Override
    public void onUpdate(ProjectX project, ProjectX.ProjectEventType eventType) {
        if (eventType == ProjectX.ProjectEventType.RESOURCE_DESTROYED) {
            //移除监听
            projectX.delProjectEventListener(this);
            //释放内存之后，现在处理出图
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareActivity.startOutImage();
                }
            }).start();
        }
    }
}

/*
 * Restores the first project kept by MultipleProjectManage into the activity, resets that
 * project's events, reattaches the listeners and posts player setup to the activity handler. With
 * no stored projects it does nothing.
 */
package mobi.alriro.collagequick.activity.loader;

import android.content.Intent;
import android.os.Handler;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.application.MultipleProjectManage;

public class CacheLoader extends BaseProjectLoader {

    @Override
    public void initialize(Intent intent, CollageActivityX activity) {
        MultipleProjectManage projectManage = MultipleProjectManage.getMultipleCollage();
        if (projectManage.projects.size() == 0) {
            return;
        }
        // Only index 0 is used, however many projects are stored.
        activity.swapProjectEditorData(projectManage.projects.get(0));

        activity.getNowProjectX().resetProjectEvent();
        activity.addProjectXListeners();

        Handler handler = activity.getHandler();
        handler.post(activity::initPlayer);
    }
}

/*
 * Border panel callbacks. A color pick stores the selected position on the activity at once, then
 * calls changeAllBorderColor and reports MATERIAL_CHANGE to projectX inside one disposeTack task,
 * so the notification follows the recolor; back removes the border view.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;

import mobi.alriro.collagequick.view.BorderView;

class ScrapBookBorderListener implements BorderView.OCloseListener {
    final ScrapBookActivity activity;

    @Override
    public void onColorChanged(final int color, final int selectPos) {
        activity.selectBorderColorPosition = selectPos;
        activity.disposeTack.post(() -> {
            activity.changeAllBorderColor(color);
            activity.projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        });
    }

    @Override
    public void onBack() {
        activity.delBorderView();
    }

    ScrapBookBorderListener(ScrapBookActivity activity) {
        this.activity = activity;
    }
}

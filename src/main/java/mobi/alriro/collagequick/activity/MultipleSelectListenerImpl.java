package mobi.alriro.collagequick.activity;

import android.view.View;

import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.widget.MultipleSelectView;

/**
 * Handles the multi-collage selector's events. A selection switches the activity's editor, a
 * deletion moves the editor to a neighbouring project, and a long touch hides the toolbar until it
 * ends.
 */
class MultipleSelectListenerImpl implements MultipleSelectView.MultipleSelectListener {
    private final MultipleSelectSetup setup;

    MultipleSelectListenerImpl(MultipleSelectSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onSelect(MultipleProjectManage.ProjectEditorData projectEditorData) {
        setup.activity.changeEditor(projectEditorData);
    }

    @Override
    public void onDelete(int index) {
        // After a delete, the editor moves to the project just before the removed one. Deleting
        // index 3 selects index 2. Deleting index 0 selects the project now at index 0. If no
        // project remains there, the editor stays as it is.
        int newIndex = index - 1;
        if (newIndex < 0) {
            newIndex = 0;
        }
        MultipleProjectManage manage = MultipleProjectManage.getMultipleCollage();
        if (newIndex < manage.projects.size()) {
            MultipleProjectManage.ProjectEditorData projectEditorData = manage.projects.get(newIndex);
            setup.activity.changeEditor(projectEditorData);
        }
    }

    @Override
    public void onLongTouchStart() {
        setup.activity.toorBar.setVisibility(View.GONE);
    }

    @Override
    public void onLongTouchStop() {
        setup.activity.toorBar.setVisibility(View.VISIBLE);
    }
}

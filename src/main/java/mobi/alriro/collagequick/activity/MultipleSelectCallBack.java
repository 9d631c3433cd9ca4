/*
 * Builds the multi-project selector when called. It creates a MultipleSelectView, adds it to the
 * multiple_select_layout container with a fade animation and wires its listener. Selecting or
 * deleting a project switches the editor through owner.changeEditor, and long touches hide and
 * then show the toolbar. The add button saves the current collage state before opening the media
 * picker for a new collage, and the undo/redo bar is hidden at the end.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.utils.CallBack;
import mobi.alriro.collagequick.widget.MultipleSelectView;

class MultipleSelectCallBack implements CallBack {

    final CollageActivityX owner;

    MultipleSelectCallBack(CollageActivityX owner) {
        this.owner = owner;
    }

    @Override
    public void onCallBack() {
        owner.multipleSelectView = new MultipleSelectView(owner);
        RelativeLayout rl_container = owner.findViewById(R.id.multiple_select_layout);
        owner.setFadeShowAnimToView(rl_container);
        rl_container.addView(owner.multipleSelectView);
        owner.multipleSelectView.setListener(new MultipleSelectView.MultipleSelectListener() {
            @Override
            public void onSelect(MultipleProjectManage.ProjectEditorData data) {
                owner.changeEditor(data);
            }

            @Override
            public void onDelete(int position) {
                // After a delete, the editor moves to the previous project, clamped to the first
                // one. Deleting position 3 opens index 2, and deleting 0 or 1 opens index 0. If
                // the list is now too short, nothing changes.
                int pos = position - 1;
                if (pos < 0) {
                    pos = 0;
                }
                MultipleProjectManage manage = MultipleProjectManage.getMultipleCollage();
                if (pos < manage.projects.size()) {
                    MultipleProjectManage.ProjectEditorData data = manage.projects.get(pos);
                    owner.changeEditor(data);
                }
            }

            @Override
            public void onLongTouchStart() {
                owner.toorBar.setVisibility(View.GONE);
            }

            @Override
            public void onLongTouchStop() {
                owner.toorBar.setVisibility(View.VISIBLE);
            }
        });
        View addCollage = owner.multipleSelectView.findViewById(R.id.add_collage);
        addCollage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is saved on disposeTack, and only then is the picker intent built and
                // started through the handler. The value 109 serves as the start key, the gallery
                // type and the request code.
                owner.disposeTack.execute(() -> {
                    owner.saveCollageState();
                    owner.handler.post(() -> {
                        Intent intent = new Intent(owner, MediaManageActivity.class);
                        intent.putExtra("start_activity_key", 109);
                        intent.putExtra("gallery_type_key", 109);
                        owner.startActivityForResult(intent, 109);
                    });
                });
            }
        });
        owner.findViewById(R.id.btn_undo_redo_layout).setVisibility(View.GONE);
    }
}
